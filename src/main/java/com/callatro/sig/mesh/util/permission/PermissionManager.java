/*
 * One shared instance tracks the current screen, one listener per screen and a list of permissions
 * found missing. The usual order is with(screen), then isGranted checks, then request(listener);
 * the answer arrives later through onRequestPermissionsResult, matched by REQUEST_CODE and by the
 * screen the result names. notifyGranted sends the granted outcome under both of its names.
 * Everything runs on the calling thread; only getInstance is synchronized.
 */
package com.callatro.sig.mesh.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Checks and requests runtime permissions for the screen in front. with, forActivity and
 * setActivity all select that screen (null releases it). A screen hands its
 * onRequestPermissionsResult on to onRequestPermissionsResult here, and the listener set for that
 * screen then hears one outcome per permission asked for. When every requested permission is
 * already granted, each is reported as granted at once.
 */
public class PermissionManager {
    /**
     * Results with any other request code are ignored, so a screen's own requests pass through
     * untouched.
     */
    private static final int REQUEST_CODE = 0x5e;

    private static PermissionManager instance;

    /**
     * Held strongly until with(null) or another screen replaces it; every check and request uses
     * it.
     */
    private Activity activity;
    /**
     * The listener of each screen; a screen that is gone drops out by itself.
     */
    private final Map<Activity, PermissionListener> listeners = new WeakHashMap<>();
    /**
     * Permissions found missing by isGranted/hasPermission since the last request; a request
     * without a permission list asks for these.
     */
    private final List<String> missing = new ArrayList<>();

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private PermissionManager() {
    }

    public PermissionManager with(Activity activity) {
        // Moving to another screen forgets the old screen's missing list; calling again with the
        // same screen keeps it.
        if (activity != this.activity) {
            missing.clear();
        }
        this.activity = activity;
        return this;
    }

    public PermissionManager forActivity(Activity activity) {
        return with(activity);
    }

    public PermissionManager setActivity(Activity activity) {
        return with(activity);
    }

    public void setListener(PermissionListener listener) {
        // Keyed by the current screen; before any with call this stores the listener under a null
        // key.
        listeners.put(activity, listener);
    }

    public boolean isGranted(String permission) {
        boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        // Each missing permission is listed once, however often it is checked.
        if (!granted && !missing.contains(permission)) {
            missing.add(permission);
        }
        return granted;
    }

    public boolean hasPermission(String permission) {
        return isGranted(permission);
    }

    /**
     * Asks for the permissions that isGranted found missing.
     */
    public void request(PermissionListener listener) {
        // toArray copies the list before the call below clears it, so the request still sees these
        // permissions.
        request(listener, missing.toArray(new String[0]));
    }

    public void requestPermission(PermissionListener listener, String permission) {
        request(listener, permission);
    }

    public void request(PermissionListener listener, String... permissions) {
        // Stored first, because the answer comes back later through onRequestPermissionsResult and
        // is found by screen.
        listeners.put(activity, listener);
        missing.clear();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toAsk.add(permission);
            }
        }
        // If everything is granted, nothing is shown and each permission is reported granted at
        // once; an empty list reports nothing. Otherwise only the missing ones are asked, and the
        // system result lists only those, so in a mixed request the already granted ones get no
        // callback.
        if (toAsk.isEmpty()) {
            for (String permission : permissions) {
                notifyGranted(listener, permission);
            }
        } else {
            ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * To be called from the screen's onRequestPermissionsResult. A denial is "permanent" when the
     * system will no longer show the request (the user chose not to be asked again).
     */
    public void onRequestPermissionsResult(Activity screen, int requestCode, String[] permissions, int[] grantResults) {
        // Found by the screen passed in, not the current one, so a result still reaches its
        // listener after another screen was selected.
        PermissionListener listener = listeners.get(screen);
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Bounded by the shorter array; an interrupted request can bring empty arrays, and then no
        // callback is made.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                notifyGranted(listener, permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(screen, permissions[i])) {
                listener.onPermissionDenied(permissions[i]);
                listener.onPermissionRationale(permissions[i]);
                listener.onRequestRefuse(permissions[i]);
            } else {
                listener.onPermissionPermanentlyDenied(permissions[i]);
                listener.onPermissionDeniedForever(permissions[i]);
                listener.onRequestNoAsk(permissions[i]);
            }
        }
    }

    private static void notifyGranted(PermissionListener listener, String permission) {
        listener.onPermissionGranted(permission);
        listener.onRequestAllow(permission);
    }
}
