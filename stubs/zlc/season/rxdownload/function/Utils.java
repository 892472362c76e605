// Stand-in for RxDownload's subscription helper.
package zlc.season.rxdownload.function;

import rx.Subscription;

public class Utils {

    /**
     * Unsubscribes unless the subscription is null or already unsubscribed.
     */
    public static void unSubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
