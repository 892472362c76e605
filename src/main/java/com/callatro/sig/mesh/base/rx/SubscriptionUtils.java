/*
 * Unsubscribes a subscription only when it is non-null and still active.
 */
package com.callatro.sig.mesh.base.rx;

import rx.Subscription;

public class SubscriptionUtils {
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
