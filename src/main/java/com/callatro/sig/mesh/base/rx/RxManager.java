package com.callatro.sig.mesh.base.rx;

import b.e_2;

import com.d.logger.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Records what one owner subscribed to, by event name, so unsubscribeAll can undo all of it in one
 * call.
 */
public class RxManager {
    public RxBus rxBus = RxBus.getInstance();
    private Map<String, e_2<?>> subscriptions = new HashMap<>();
    private b.i.b_2 compositeSubscription = new b.i.b_2();

    /**
     * 订阅事件，在主线程接收
     */
    public <T> void subscribe(String eventName, b.c.b_2<T> next) {
        final e_2<T> observable = rxBus.register(eventName);
        // A second subscribe for the same event name in this manager is ignored, and the first
        // handler stays in effect.
        if (subscriptions.containsKey(eventName)) {
            return;
        }
        subscriptions.put(eventName, observable);
        compositeSubscription.a(observable.a(b.a.b.a_2.a())
                .a(next, new b.c.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        f.a(throwable.getMessage(), new Object[0]);
                    }
                }));
    }

    /**
     * 带生命周期的订阅
     */
    public <T> void subscribeWithLifecycle(String eventName, b.c.b_2<T> next, com.h.a.a_2 lifecycleProvider) {
        final e_2<T> observable = rxBus.register(eventName);
        // The same once-per-event-name rule as subscribe applies here.
        if (subscriptions.containsKey(eventName)) {
            return;
        }
        subscriptions.put(eventName, observable);

        e_2<T> obsBind = null;
        // The provider's type decides which lifecycle event ends the binding: DESTROY for one
        // type, DESTROY_VIEW for the other.
        if (lifecycleProvider instanceof com.h.a.b.a.a_2) {
            com.h.a.b.a.a_2 provider = (com.h.a.b.a.a_2) lifecycleProvider;
            obsBind = observable.a(b.a.b.a_2.a()).a(provider.a(com.h.a.a.a_2.DESTROY));
        } else if (lifecycleProvider instanceof com.h.a.b.a.b_2) {
            com.h.a.b.a.b_2 provider = (com.h.a.b.a.b_2) lifecycleProvider;
            obsBind = observable.a(b.a.b.a_2.a()).a(provider.a(com.h.a.a.b_2.DESTROY_VIEW));
        }

        compositeSubscription.a(obsBind.a(next, new b.c.b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                f.a(throwable, "RxManager--on");
            }
        }));
    }

    /**
     * 取消订阅并注销所有事件
     */
    public void unsubscribeAll() {
        // Cancels everything added by either subscribe method, then removes each stored entry from
        // the bus under its event name.
        compositeSubscription.unsubscribe();
        for (Map.Entry<String, e_2<?>> entry : subscriptions.entrySet()) {
            rxBus.unregister(entry.getKey(), entry.getValue());
        }
    }

}
