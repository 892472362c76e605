/*
 * Supplies reusable Observable transformers, applied with compose, that set where subscription,
 * unsubscription and downstream delivery run.
 */
package com.callatro.sig.mesh.base.rx;

import rx.Observable;

public class Transformers {
    /**
     * 在IO线程中执行，主线程运行的转换器
     */
    public static <T> Observable.Transformer<T, T> ioToMain() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                // Upstream work and its unsubscription run on the IO scheduler, and results reach
                // the subscriber on the main thread.
                return upstream.subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 在主线程中执行，IO线程运行的转换器
     */
    public static <T> Observable.Transformer<T, T> mainToIo() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                // The reverse: upstream is subscribed and unsubscribed on the main thread, while
                // downstream operators and the subscriber run on IO.
                return upstream.subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(rx.schedulers.Schedulers.io());
            }
        };
    }
}
