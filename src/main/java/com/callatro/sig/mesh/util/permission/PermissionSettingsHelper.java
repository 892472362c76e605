/*
 * Keeps the screen given to the constructor and uses it to open the system app details page for
 * its own package. release drops the screen so it can be collected, after which goToSettings does
 * nothing.
 */
package com.callatro.sig.mesh.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app, where the user can grant what was refused.
 */
public class PermissionSettingsHelper {
    private Activity activity;

    public PermissionSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    public void goToSettings() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package uri picks this app's page rather than the general list of apps.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public void release() {
        activity = null;
    }
}
