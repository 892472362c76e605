/*
 * Resolves an OSS object to a request URL asynchronously and hands the result to a subclass
 * through onOssImageReady. showOssImage subscribes to OssManager's URL request and returns the
 * Subscription, so the caller can unsubscribe. On success the subclass gets the URL with error
 * false. On an OssException a toast is shown and the login screen is opened, with no callback. On
 * any other failure the subclass gets the cached URL with error true.
 */
package com.callatro.sig.mesh.image;

import rx.Subscription;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.e.oss.OssException;
import com.e.oss.OssManager;

public abstract class OssImageShower {

    public Subscription showOssImage(final String objectKey, final String bucketName, final String endPoint) {
        return OssManager.getInstance()
                .getObjectRequestUrl(objectKey, bucketName, endPoint)
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String url) {
                        // A null URL is dropped and onOssImageReady is not called at all.
                        if (url != null) {
                            Logger.debug("ShowOssImage--showOssImage url=" + url);
                            onOssImageReady(false, url);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if (t instanceof OssException) {
                            Logger.error(t, "ShowOssImage--showOssImage LoginInvalidExcepton");
                            BaseActivity.showToast(BaseApplication.context().getString(R.string.http_response_login_invaild));
                            LoginActivity.startLoginActivity(BaseApplication.context());

                        } else {
                            // Falls back to OssManager's cached URL for the same key, bucket and
                            // endpoint.
                            String url = OssManager.getInstance()
                                    .getCacheObjectRequestUrl(objectKey, bucketName, endPoint);
                            Logger.error(t, "ShowOssImage--showOssImage url=" + url);
                            onOssImageReady(true, url);
                        }
                    }
                });
    }


    /**
     * error is true only when the URL came from the cache fallback after a failed request.
     */
    protected abstract void onOssImageReady(boolean error, String url);
}
