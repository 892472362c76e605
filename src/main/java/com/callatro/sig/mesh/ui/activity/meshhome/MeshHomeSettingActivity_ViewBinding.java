/*
 * Binds MeshHomeSettingActivity's eight annotated view fields from the inflated layout. Clicks on
 * the back icon, the name row, the share row and the delete text all go to UIClick, where one
 * switch on the view id picks the action. The constructor looks up each view by id and casts it to
 * its field's type. unbind nulls the fields, removes the four listeners, and throws if it is
 * called a second time.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class MeshHomeSettingActivity_ViewBinding implements Unbinder {
  private MeshHomeSettingActivity target;

  private View viewToolbarBack;

  private View viewMeshHomeNameRl;

  private View viewMeshHomeShareRl;

  private View viewMeshDeleteHome;

  @UiThread
  public MeshHomeSettingActivity_ViewBinding(final MeshHomeSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with the quoted field and method names if the
    // layout has no such id, so every bound id must exist in activity_mesh_home_setting.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    // Each clickable view gets its own DebouncingOnClickListener, but the debounce state is
    // shared. A tap on one view therefore blocks taps on the others until the main thread has
    // handled it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.meshHomeNameTxt = Utils.findRequiredViewAsType(source, R.id.mesh_home_name_txt, "field 'meshHomeNameTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mesh_home_name_rl, "field 'meshHomeNameRl' and method 'UIClick'");
    target.meshHomeNameRl = Utils.castView(view, R.id.mesh_home_name_rl, "field 'meshHomeNameRl'", RelativeLayout.class);
    viewMeshHomeNameRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mesh_home_share_rl, "field 'meshHomeShareRl' and method 'UIClick'");
    target.meshHomeShareRl = Utils.castView(view, R.id.mesh_home_share_rl, "field 'meshHomeShareRl'", RelativeLayout.class);
    viewMeshHomeShareRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mesh_delete_home, "field 'meshDeleteHome' and method 'UIClick'");
    target.meshDeleteHome = Utils.castView(view, R.id.mesh_delete_home, "field 'meshDeleteHome'", TextView.class);
    viewMeshDeleteHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    // meshHomeDeleteLl and conentet_ll are looked up but get no listener; conentet_ll is passed to
    // RxViewActions in initData.
    target.meshHomeDeleteLl = Utils.findRequiredViewAsType(source, R.id.mesh_home_delete_ll, "field 'meshHomeDeleteLl'", LinearLayout.class);
    target.conentet_ll = Utils.findRequiredViewAsType(source, R.id.conentet_ll, "field 'conentet_ll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshHomeSettingActivity target = this.target;
    // A null target marks a cleared binding, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.meshHomeNameTxt = null;
    target.meshHomeNameRl = null;
    target.meshHomeShareRl = null;
    target.meshDeleteHome = null;
    target.meshHomeDeleteLl = null;
    target.conentet_ll = null;

    // The saved view references let the listeners be detached after the target's fields have been
    // nulled.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewMeshHomeNameRl.setOnClickListener(null);
    viewMeshHomeNameRl = null;
    viewMeshHomeShareRl.setOnClickListener(null);
    viewMeshHomeShareRl = null;
    viewMeshDeleteHome.setOnClickListener(null);
    viewMeshDeleteHome = null;
  }
}
