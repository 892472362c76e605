/*
 * Binds the four reminder-screen text views by id into the activity's fields and throws if any of
 * them is missing. unbind clears those fields; calling it a second time throws
 * IllegalStateException.
 */
package com.callatro.sig.mesh.ui.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callatro.sig.mesh.R;

public class PermissionReminderActivity_ViewBinding implements Unbinder {
  private PermissionReminderActivity target;

  @UiThread
  public PermissionReminderActivity_ViewBinding(PermissionReminderActivity target, View source) {
    this.target = target;

    target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_title, "field 'permissionTitle'", TextView.class);
    target.permissionName = Utils.findRequiredViewAsType(source, R.id.permission_name, "field 'permissionName'", TextView.class);
    target.notSet = Utils.findRequiredViewAsType(source, R.id.not_set, "field 'notSet'", TextView.class);
    target.goSet = Utils.findRequiredViewAsType(source, R.id.go_set, "field 'goSet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionReminderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail the null check above.
    this.target = null;

    target.permissionTitle = null;
    target.permissionName = null;
    target.notSet = null;
    target.goSet = null;
  }
}
