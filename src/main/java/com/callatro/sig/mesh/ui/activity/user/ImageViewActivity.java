/*
 * Shows the user's avatar in a zoomable PhotoView and saves it as a JPEG when the save control is
 * clicked. On startup loadAvatar reads avatar_path from SecurePrefs. A path starting with "avatar"
 * is resolved through OssImageShower with the stored bucket and endpoint. Another non-empty path
 * is appended to the server URL, and an empty one falls back to the default image. Saving runs an
 * RxJava chain in three steps: saveImage and loadBitmap fetch the bitmap and emit it, a map step
 * writes it on a new thread, and the result is shown as a toast on the main thread. The fields set
 * while loading (cacheDir, avatarPath, bucketName, endpoint, picName) are reused by the save path.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.image.ImageOptionsBuilder;
import com.callatro.sig.mesh.image.OssImageShower;
import com.callatro.sig.mesh.image.loader.ImageLoaderManager;
import com.callatro.sig.mesh.ui.fragment.UserFragment;
import com.callatro.sig.mesh.util.BitmapUtil;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.file.FileUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 描述：查看头像图片
 */

public class ImageViewActivity extends BaseActivity {

    @BindView(R.id.alarm_pic_photoView)
    PhotoView alarmPicPhotoView;

    /**
     * Filled by loadAvatar and showUserImage. savePath is built from cacheDir and picName at click
     * time.
     */
    private String cacheDir;
    private String avatarPath;
    private String bucketName;
    private String endpoint;
    private String picName;
    private String savePath;

    @Override
    protected int getLayoutId() {
        return R.layout.user_main_activity_image_view;
    }

    @Override
    protected void initViews() {
        // Registers with the shared activity stack. onBackPressed removes it again through
        // finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initData() {
        loadAvatar();
    }

    private void loadAvatar() {
        // Directory where saved avatars are written. It is computed once here and read in
        // onViewClicked.
        cacheDir = FileUtil.getDirectory("eSmartLight_avator", this);
        avatarPath = SecurePrefs.getString2(BaseApplication.context(), "avatar_path");
        if (!TextUtils.isEmpty(avatarPath)) {
            // For example, "avatar/x.jpg" is resolved through OSS, while "img/x.jpg" becomes the
            // server URL followed by "img/x.jpg".
            if (avatarPath.startsWith("avatar")) {
                OssImageShower shower = new OssImageShower() {
                    @Override
                    protected void onOssImageReady(boolean isFromOSS, String finalUrl) {
                        // When OSS yields no URL, showUserImage is not called and the view keeps
                        // whatever it showed.
                        if (finalUrl != null) {
                            showUserImage(true, finalUrl);
                        }
                    }
                };
                // Stored in fields rather than locals because saveImage and loadBitmap reuse them
                // for the download that feeds the save.
                bucketName = SecurePrefs.getString2(BaseApplication.context(), "avatar_bucket_name");
                endpoint = SecurePrefs.getString2(BaseApplication.context(), "avatar_endpoint");
                shower.showOssImage(avatarPath, bucketName, endpoint);
            } else {
                String fullUrl = AppConfig.getServerUrl(AccountApi.serviceType) + this.avatarPath;
                showUserImage(false, fullUrl);
            }
        } else {
            // An empty URL still goes through showUserImage, which builds the request with the
            // default-avatar placeholder and error image.
            showUserImage(false, "");
        }

    }

    private void showUserImage(boolean isFromOSS, String finalUrl) {
        com.d.logger.Logger.debug("ImageViewActivity--showUserImage url=" + finalUrl + ",isFromOSS=" + isFromOSS + "UserMainActivity.userImagecchangetime = " + UserFragment.imageChangeTime);
        // OSS resolution calls back later, so the activity may already be closing. No request is
        // started in that case.
        if (isFinishing()) return;
        ImageOptionsBuilder builder = new ImageOptionsBuilder(alarmPicPhotoView)
                .setPlaceholderResId(R.drawable.common_ic_user_default_1) //图片未加载完成前显示该图片
                .setErrorResId(R.drawable.common_ic_user_default_1) //图片加载失败显示该图片
                .setPriority(Priority.HIGH)
                .setDiskCacheStrategy(31);

        // Only OSS loads with a non-empty change time get a signature. A new time value gives a
        // new cache key.
        if (isFromOSS && !TextUtils.isEmpty(UserFragment.imageChangeTime)) {
            //防止OSS图片更改后，glide依然加载的是本地图片
            builder.setSignature(new com.bumptech.glide.signature.ObjectKey(UserFragment.imageChangeTime));
        }
        ImageLoaderManager.deliverUrl(isFromOSS, finalUrl, builder);
        ImageLoaderManager.loadIntoActivity(isFromOSS, this, builder, alarmPicPhotoView, bucketName);
        ImageLoaderManager.getInstance().showImage(this, builder.build());
        // Set once, and only when a path exists. Without picName, onViewClicked leaves savePath
        // unset. With it, savePath becomes cacheDir plus "/avatar.jpg".
        if (!TextUtils.isEmpty(this.avatarPath) && TextUtils.isEmpty(this.picName)) {
            this.picName = "avatar";
        }
    }

    @OnClick(R.id.alarm_pic_save)
    public void onViewClicked() {
        if (!TextUtils.isEmpty(picName)) {
            // Colons are replaced, so a name "a:b" is saved as "a-b.jpg".
            savePath = cacheDir + File.separator + picName.replaceAll(":", "-") + ".jpg";
        }

        // There is no subscribeOn, so the emitter runs when subscribe is called. The bitmap
        // arrives later from the image loader's callback.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emit((Subscriber) o);
            }

            public void emit(Subscriber<? super Bitmap> subscriber) {
                if (!TextUtils.isEmpty(avatarPath)) {
                    saveImage(subscriber, avatarPath);
                } else {
                    // With no avatar path nothing is emitted, and the failure toast is shown
                    // directly from the emitter.
                    showToastRes(R.string.pic_save_fail);
                }
            }
        }).observeOn(rx.schedulers.Schedulers.newThread()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                // Runs on a new thread because of the observeOn above. The Boolean from saveBitmap
                // becomes the value handed to onSaved.
                return BitmapUtil.saveBitmap(bitmap, savePath);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean saved) {
                // Both a successful write and a non-empty avatar path are required for the success
                // toast. Otherwise the failure message is shown.
                if (saved && !TextUtils.isEmpty(avatarPath)) {
                    String head = getString(R.string.pic_save_in);
                    // Appends the fixed folder names to the localized prefix, forming
                    // "(eSmartLight>eSmartLight_avator)".
                    showToast(head.concat("(").concat("eSmartLight").concat(">").concat("eSmartLight_avator").concat(")"));
                } else {
                    showToastRes(R.string.pic_save_fail);
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSaveError((Throwable) o);
            }

            // Reached if an error is signalled anywhere in the chain, such as an exception thrown
            // while saving. It logs the error and shows the same failure toast.
            public void onSaveError(Throwable throwable) {
                com.d.logger.Logger.error(throwable, "CameraAlarmPicActivity--alarm_pic_save");
                showToastRes(R.string.pic_save_fail);
            }
        });
    }

    /**
     * The OSS branch uses the bucketName and endpoint fields filled by loadAvatar. The other
     * branch prefixes the server URL, as loadAvatar does.
     */
    private void saveImage(final Subscriber<? super Bitmap> subscriber, String imagePath) {
        com.d.logger.Logger.debug("CameraAlarmPicActivity--saveImage savePath=" + imagePath);
        // A path starting with "avatar" or "notices" goes through OSS. The parameter receives
        // avatarPath.
        if (!imagePath.startsWith("avatar") && !imagePath.startsWith("notices")) {
            String fullUrl = AppConfig.getServerUrl(AccountApi.serviceType) + imagePath;
            loadBitmap(false, subscriber, fullUrl);
        } else {
            new OssImageShower() {
                @Override
                protected void onOssImageReady(boolean isFromOSS, String finalUrl) {
                    if (finalUrl != null) {
                        loadBitmap(true, subscriber, finalUrl);
                    }
                }
            }.showOssImage(imagePath, bucketName, endpoint);
        }
    }

    /**
     * If the activity is finishing, nothing is emitted and no file is written.
     */
    private void loadBitmap(boolean isFromOSS, final Subscriber<? super Bitmap> subscriber, String finalUrl) {
        if (isFinishing()) {
            return;
        }
        // No view is attached here. The custom target set below receives the bitmap instead.
        ImageOptionsBuilder builder = new ImageOptionsBuilder(null).asBitmap();
        ImageLoaderManager.deliverUrl(isFromOSS, finalUrl, builder);
        // Asks the loader for a bitmap sized 250 by 250 pixels.
        builder.setTarget(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(250, 250) {

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // 一张固定大小的图片
                subscriber.onNext(resource);
                // Emits exactly one bitmap and then completes, which drives the map stage that
                // writes the file.
                subscriber.onCompleted();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure the cached OSS read client for this bucket is dropped and a toast is
                // shown. The subscriber receives no event.
                com.e.oss.OssManager.getInstance().removeReadClient(bucketName);
                showToastRes(R.string.pic_save_fail);
            }

        });
        // The request uses the application context, not this activity.
        ImageLoaderManager.getInstance().showImage(BaseApplication.context(), builder.build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling, so the activity is also removed from the shared
        // stack.
        ActivityStack.getInstance().finishActivity(this);
    }
}
