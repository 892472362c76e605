/*
 * Tracks one bus registration per event name for a single owner and keeps every resulting
 * subscription in one CompositeSubscription. Both subscribe paths register with RxBus, store the
 * returned observable under the name, deliver events on the Android main thread and log errors.
 * The lifecycle path also ends the stream when an activity is destroyed or a fragment's view is
 * destroyed. The on, register and three-argument subscribe overloads only forward to these two
 * paths. unsubscribeAll has to be called to cancel the subscriptions and remove the subjects from
 * the shared bus.
 */
package com.callatro.sig.mesh.base.rx;

import rx.Observable;

import com.d.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class RxManager {
    public RxBus rxBus = RxBus.getInstance();
    /**
     * Holds the raw observable from RxBus.register, not the observeOn chain, because that object
     * is the subject RxBus.unregister has to find.
     */
    private Map<String, Observable<?>> subscriptions = new HashMap<>();
    private rx.subscriptions.CompositeSubscription compositeSubscription = new rx.subscriptions.CompositeSubscription();

    /**
     * 订阅事件，在主线程接收
     */
    public <T> void subscribe(String eventName, rx.functions.Action1<T> next) {
        // A second subscription to the same name is ignored, even with a different callback, until
        // unsubscribeAll clears the map.
        if (subscriptions.containsKey(eventName)) {
            return;
        }
        final Observable<T> observable = rxBus.register(eventName);
        subscriptions.put(eventName, observable);
        // observeOn moves only delivery to the main thread; RxBus.post still runs on the caller's
        // thread.
        compositeSubscription.add(observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(next, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends this subscription, so later posts under the name no longer
                        // reach next, while the name stays in the map and blocks resubscribing.
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        Logger.error(throwable.getMessage());
                    }
                }));
    }

    /**
     * 带生命周期的订阅
     */
    public <T> void subscribeWithLifecycle(String eventName, rx.functions.Action1<T> next, com.trello.rxlifecycle.LifecycleProvider lifecycleProvider) {
        if (subscriptions.containsKey(eventName)) {
            return;
        }
        final Observable<T> observable = rxBus.register(eventName);
        subscriptions.put(eventName, observable);

        Observable<T> obsBind = null;
        // bindUntilEvent completes the stream when the owner reaches the chosen event, so the
        // callback stops without unsubscribeAll, but the subject stays on the bus until
        // unsubscribeAll runs.
        if (lifecycleProvider instanceof com.trello.rxlifecycle.components.support.RxAppCompatActivity) {
            com.trello.rxlifecycle.components.support.RxAppCompatActivity provider = (com.trello.rxlifecycle.components.support.RxAppCompatActivity) lifecycleProvider;
            obsBind = observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(provider.<T>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY));
        } else if (lifecycleProvider instanceof com.trello.rxlifecycle.components.support.RxFragment) {
            com.trello.rxlifecycle.components.support.RxFragment provider = (com.trello.rxlifecycle.components.support.RxFragment) lifecycleProvider;
            obsBind = observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(provider.<T>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY_VIEW));
        }

        compositeSubscription.add(obsBind.subscribe(next, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                Logger.error(throwable, "RxManager--on");
            }
        }));
    }

    public <T> void on(String eventName, rx.functions.Action1<T> next) {
        subscribe(eventName, next);
    }

    public <T> void register(String eventName, rx.functions.Action1<T> next) {
        subscribe(eventName, next);
    }

    public <T> void on(String eventName, rx.functions.Action1<T> next, Object owner) {
        // The owner is cast to LifecycleProvider, so an object of another type throws
        // ClassCastException here.
        subscribeWithLifecycle(eventName, next, (com.trello.rxlifecycle.LifecycleProvider) owner);
    }

    public <T> void register(String eventName, rx.functions.Action1<T> next, Object owner) {
        subscribeWithLifecycle(eventName, next, (com.trello.rxlifecycle.LifecycleProvider) owner);
    }

    public <T> void subscribe(String eventName, rx.functions.Action1<T> next, Object owner) {
        subscribeWithLifecycle(eventName, next, (com.trello.rxlifecycle.LifecycleProvider) owner);
    }

    /**
     * 取消订阅并注销所有事件
     */
    public void unsubscribeAll() {
        // Cancels everything added by either subscribe method, then removes each stored entry from
        // the bus under its event name. The manager is emptied, so it can subscribe again.
        compositeSubscription.clear();
        for (Map.Entry<String, Observable<?>> entry : subscriptions.entrySet()) {
            rxBus.unregister(entry.getKey(), entry.getValue());
        }
        subscriptions.clear();
    }

    /**
     * Keeps the subscription until unsubscribeAll.
     */
    public void add(rx.Subscription subscription) {
        compositeSubscription.add(subscription);
    }

}
