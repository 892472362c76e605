/*
 * Callback set for permission outcomes in which every method has an empty default, so a screen
 * overrides only the names it uses. PermissionManager calls all names of an outcome together, so
 * overriding two names of the same outcome runs both.
 */
package com.callatro.sig.mesh.util.permission;

/**
 * Outcome of a permission request, one call per permission. Screens name the three outcomes in
 * different ways, so each outcome has several names and a screen overrides the ones it uses:
 * granted (onPermissionGranted, onRequestAllow), denied but may be asked again
 * (onPermissionDenied, onPermissionRationale, onRequestRefuse), denied with "don't ask again"
 * (onPermissionPermanentlyDenied, onPermissionDeniedForever, onRequestNoAsk).
 */
public interface PermissionListener {

    /**
     * Called together with onRequestAllow.
     */
    default void onPermissionGranted(String permission) {
    }

    default void onRequestAllow(String permission) {
    }

    default void onPermissionDenied(String permission) {
    }

    default void onPermissionRationale(String permission) {
    }

    default void onRequestRefuse(String permission) {
    }

    default void onPermissionPermanentlyDenied(String permission) {
    }

    default void onPermissionDeniedForever(String permission) {
    }

    default void onRequestNoAsk(String permission) {
    }

    /**
     * These three text callbacks are empty defaults like the rest.
     */
    default void onStringEvent(String s) {
    }

    default void onMessage(String s) {
    }

    default void onNotice(String s) {
    }
}
