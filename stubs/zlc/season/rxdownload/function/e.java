// Stand-in for RxDownload's subscription helper (obfuscated name as the callers use it).
package zlc.season.rxdownload.function;

import rx.Subscription;

public class e {

    /**
     * Unsubscribes unless the subscription is null or already unsubscribed.
     */
    public static void a(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
