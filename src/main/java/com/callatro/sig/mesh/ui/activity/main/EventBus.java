/*
 * Passes the subscription to the owner's lifecycle field, with the owner itself as the third
 * argument. The callback's type T is not checked here.
 */
package com.callatro.sig.mesh.ui.activity.main;

import com.callatro.sig.mesh.base.BaseActivity;

import rx.functions.Action1;

/**
 * Subscribes a screen to a named event on the app's one event bus, through the screen's own
 * RxManager, so the subscription ends with the screen.
 */
public class EventBus {

    public static <T> void subscribe(String eventName, Action1<T> onEvent, BaseActivity owner) {
        owner.lifecycle.subscribe(eventName, onEvent, owner);
    }
}
