/*
 * Passes the registration to the owner's lifecycle field, with the owner itself as the third
 * argument. The callback's type T is not checked here.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import com.callatro.sig.mesh.base.BaseActivity;

import rx.functions.Action1;

/**
 * Registers a screen for a named event on the app's one event bus, through the screen's own
 * RxManager, so the subscription ends with the screen.
 */
public class EventManager {

    public static <T> void register(String eventName, Action1<T> callback, BaseActivity owner) {
        owner.lifecycle.register(eventName, callback, owner);
    }
}
