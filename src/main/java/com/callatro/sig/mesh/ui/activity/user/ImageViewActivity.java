package com.callatro.sig.mesh.ui.activity.user;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import b.c.d;
import b.e_2;
import b.k;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.g_2;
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
     * These are set in loadAvatar and read by the save flow, so saving depends on initData having
     * run first.
     */
    private String cacheDir;
    private String avatarPath;
    /**
     * These are filled only when the avatar path starts with "avatar". Otherwise they stay null
     * and are passed as null to the OSS calls made while saving.
     */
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
        // Paired with finishActivity in onBackPressed.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initData() {
        loadAvatar();
    }

    /**
     * There are three cases. A path starting with "avatar" is resolved through OSS using the
     * stored bucket and endpoint. Any other non-empty path is appended directly to the server URL.
     * An empty path loads "", leaving the default avatar drawable in place.
     */
    private void loadAvatar() {
        cacheDir = FileUtil.getDirectory("eSmartLight_avator", this);
        avatarPath = SecurePrefs.getString2(BaseApplication.context(), "avatar_path");
        if (!TextUtils.isEmpty(avatarPath)) {
            if (avatarPath.startsWith("avatar")) {
                OssImageShower shower = new OssImageShower() {
                    @Override
                    protected void onOssImageReady(boolean isFromOSS, String finalUrl) {
                        // A null URL loads nothing, so the placeholder stays shown.
                        if (finalUrl != null) {
                            showUserImage(true, finalUrl);
                        }
                    }
                };
                bucketName = SecurePrefs.getString2(BaseApplication.context(), "avatar_bucket_name");
                endpoint = SecurePrefs.getString2(BaseApplication.context(), "avatar_endpoint");
                shower.showOssImage(avatarPath, bucketName, endpoint);
            } else {
                String fullUrl = AppConfig.getServerUrl(AccountApi.serviceType) + this.avatarPath;
                showUserImage(false, fullUrl);
            }
        } else {
            showUserImage(false, "");
        }

    }

    private void showUserImage(boolean isFromOSS, String finalUrl) {
        com.d.a.f.a((Object) ("ImageViewActivity--showUserImage url=" + finalUrl + ",isFromOSS=" + isFromOSS + "UserMainActivity.userImagecchangetime = " + UserFragment.imageChangeTime));
        // Skips loading into an activity that is already finishing.
        if (isFinishing()) return;
        ImageOptionsBuilder builder = new ImageOptionsBuilder(alarmPicPhotoView)
                .setPlaceholderResId(R.drawable.common_ic_user_default_1) //图片未加载完成前显示该图片
                .setErrorResId(R.drawable.common_ic_user_default_1) //图片加载失败显示该图片
                .setPriority(g_2.HIGH)
                .setDiskCacheStrategy(31);

        if (isFromOSS && !TextUtils.isEmpty(UserFragment.imageChangeTime)) {
            //防止OSS图片更改后，glide依然加载的是本地图片
            builder.setSignature(new com.bumptech.glide.h.c(UserFragment.imageChangeTime));
        }
        ImageLoaderManager.deliverUrl(isFromOSS, finalUrl, builder);
        ImageLoaderManager.loadIntoActivity(isFromOSS, this, builder, alarmPicPhotoView, bucketName);
        ImageLoaderManager.getInstance().load(this, builder.build());
        // picName is set only once an avatar path exists. With no avatar, savePath stays unset and
        // saving shows the failure toast.
        if (!TextUtils.isEmpty(this.avatarPath) && TextUtils.isEmpty(this.picName)) {
            this.picName = "avatar";
        }
    }

    @OnClick(R.id.alarm_pic_save)
    public void onViewClicked() {
        if (!TextUtils.isEmpty(picName)) {
            // Colons are replaced, so a picName of "a:b" gives cacheDir/a-b.jpg. The default
            // "avatar" gives cacheDir/avatar.jpg.
            savePath = cacheDir + File.separator + picName.replaceAll(":", "-") + ".jpg";
        }

        e_2.a(new e_2.a_2() {
            @Override
            public void call(Object o) {
                emit((k) o);
            }

            public void emit(k<? super Bitmap> subscriber) {
                // The image saved is the one at avatarPath, not at savePath.
                if (!TextUtils.isEmpty(avatarPath)) {
                    saveImage(subscriber, avatarPath);
                } else {
                    showToastRes(R.string.pic_save_fail);
                }
            }
        }).a(b.g.a_2.b()).d(new d<Bitmap, Boolean>() {
            @Override
            public Boolean a(Bitmap bitmap) {
                return BitmapUtil.saveBitmap(bitmap, savePath);
            }
        }).a(b.a.b.a_2.a()).a(new b.c.b_2() {
            @Override
            public void call(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean saved) {
                // Success needs both a true result from saveBitmap and a non-empty avatar path.
                // The folder named in the toast matches the directory name used for cacheDir.
                if (saved && !TextUtils.isEmpty(avatarPath)) {
                    String head = getString(R.string.pic_save_in);
                    showToast(head.concat("(").concat("eSmartLight").concat(">").concat("eSmartLight_avator").concat(")"));
                } else {
                    showToastRes(R.string.pic_save_fail);
                }
            }
        }, new b.c.b_2() {
            @Override
            public void call(Object o) {
                onSaveError((Throwable) o);
            }

            public void onSaveError(Throwable throwable) {
                com.d.a.f.a(throwable, "CameraAlarmPicActivity--alarm_pic_save");
                showToastRes(R.string.pic_save_fail);
            }
        });
    }

    private void saveImage(final k<? super Bitmap> subscriber, String savePath) {
        com.d.a.f.a((Object) ("CameraAlarmPicActivity--saveImage savePath=" + savePath));
        // Any path starting with "a", not only "avatar", or with "notices" goes through OSS. The
        // parameter receives avatarPath despite its name.
        if (!savePath.startsWith("a") && !savePath.startsWith("notices")) {
            String fullUrl = AppConfig.getServerUrl(AccountApi.serviceType) + savePath;
            loadBitmap(false, subscriber, fullUrl);
        } else {
            new OssImageShower() {
                @Override
                protected void onOssImageReady(boolean isFromOSS, String finalUrl) {
                    if (finalUrl != null) {
                        loadBitmap(true, subscriber, finalUrl);
                    }
                }
            }.showOssImage(savePath, bucketName, endpoint);
        }
    }

    private void loadBitmap(boolean isFromOSS, final k<? super Bitmap> subscriber, String finalUrl) {
        if (isFinishing()) {
            return;
        }
        ImageOptionsBuilder builder = new ImageOptionsBuilder(null).asBitmap();
        ImageLoaderManager.deliverUrl(isFromOSS, finalUrl, builder);
        // The bitmap is requested at 250 by 250 pixels. It is handed to the subscriber, which then
        // completes after this single value.
        builder.setTarget(new com.bumptech.glide.g.a.f<Bitmap>(250, 250) {

            @Override
            public void a(Bitmap resource, com.bumptech.glide.g.b.b_2<? super Bitmap> transition) {
                // 一张固定大小的图片
                subscriber.onNext(resource);
                subscriber.onCompleted();
            }

            @Override
            public void c(Drawable errorDrawable) {
                com.e.c.a().a(bucketName);
                showToastRes(R.string.pic_save_fail);
            }

        });
        ImageLoaderManager.getInstance().load(BaseApplication.context(), builder.build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.getInstance().finishActivity(this);
    }
}
