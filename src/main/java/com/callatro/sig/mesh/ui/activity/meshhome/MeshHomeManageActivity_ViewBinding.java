/*
 * Binds MeshHomeManageActivity's four annotated view fields from the inflated layout and routes
 * clicks on the back icon and the add-home text to UIClick. The constructor looks up each view by
 * id and casts it to its field's type. unbind clears the fields and detaches both listeners; it
 * may run only once, because a second call throws.
 */
package com.callatro.sig.mesh.ui.activity.meshhome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class MeshHomeManageActivity_ViewBinding implements Unbinder {
  private MeshHomeManageActivity target;

  private View viewToolbarBack;

  private View viewMeshAddHome;

  @UiThread
  public MeshHomeManageActivity_ViewBinding(final MeshHomeManageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the given field and method if the
    // layout lacks this id. The cast checks the view type and reports a mismatch the same way.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'UIClick'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled on the
    // main thread, so a fast double tap reaches UIClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mesh_add_home, "field 'meshAddHome' and method 'UIClick'");
    target.meshAddHome = Utils.castView(view, R.id.mesh_add_home, "field 'meshAddHome'", TextView.class);
    viewMeshAddHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UIClick(v);
      }
    });
    target.meshHomeLv = Utils.findRequiredViewAsType(source, R.id.mesh_home_lv, "field 'meshHomeLv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshHomeManageActivity target = this.target;
    // A null target marks a binding that was already cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.meshAddHome = null;
    target.meshHomeLv = null;

    // The two saved view references exist so that these listeners can still be removed after the
    // fields are nulled.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewMeshAddHome.setOnClickListener(null);
    viewMeshAddHome = null;
  }
}
