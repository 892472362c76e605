/*
 * Shows the signed-in user's account label, nickname and avatar, and lets the user replace the
 * avatar. onStart reads the saved avatar path from SecurePrefs. A key starting with "avatar" is
 * fetched through OssImageShower with the saved bucket and endpoint, any other non-empty value is
 * appended to the server URL, and both routes end in showAvatar, which feeds an
 * ImageOptionsBuilder to ImageLoaderManager. Replacing the avatar runs gallery pick, then crop to
 * a file, then an OSS upload, then an account API call; only after both succeed are path, bucket
 * and endpoint saved and the avatar redisplayed. The three subscriptions are kept so onDestroy can
 * release them.
 */
package com.callatro.sig.mesh.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscription;
import rx.functions.Action1;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.ValueHolder;
import com.callatro.sig.mesh.bean.api.IAvatarResult;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.image.ImageOptionsBuilder;
import com.callatro.sig.mesh.image.OssImageShower;
import com.callatro.sig.mesh.image.loader.ImageLoaderManager;
import com.callatro.sig.mesh.ui.fragment.UserFragment;
import com.callatro.sig.mesh.util.PhotoFileHelper;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.StringUtils;
import com.callatro.sig.mesh.util.file.FileUtil;
import com.e.oss.OssManager;

/**
 * 个人资料页面
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Request codes told apart in onActivityResult: requestPick marks the gallery result, which
     * starts the crop, and requestCrop marks the crop result, which starts the upload.
     */
    private final int requestPick = 1005;
    private final int requestCrop = 1006; //裁剪
    @BindView(R.id.user_set_account_tv)
    TextView tvAccount;
    @BindView(R.id.user_set_nickname_tv)
    TextView userSetNicknameTv;
    @BindView(R.id.user_info_avatar)
    ImageView userAvatar;
    /**
     * Object key template for the uploaded avatar, where %s is filled with the account name in
     * uploadAvatar; because it starts with "avatar", a saved key built from it is routed to the
     * OSS branch of downloadOrShowAvatar.
     */
    public static String AVATAR_KEY_FORMAT = "avatar/%s/" + StringUtils.encode("userImage") + ".jpg";
    /**
     * Image chosen in the gallery, passed to cropImage as the crop input.
     */
    private Uri selectedImageUri;
    /**
     * File the crop activity writes into; the requestCrop branch resolves this field to a path and
     * never reads the result intent, so it must be set before the crop starts.
     */
    private Uri cropOutputUri;
    /**
     * Handles for the upload, avatar-update and OSS download chains, each passed to unsubscribe in
     * onDestroy.
     */
    private Subscription uploadSubscription;
    private Subscription avatarSubscription;
    private Subscription downloadSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The account row is filled only when an account name is saved; login ways 0 to 2 show the
        // name itself, 3, 4 and 5 show a fixed label string, and any other value leaves the text
        // as it is.
        if (!TextUtils.isEmpty(AppConfig.getAccountName())) {
            switch (AppConfig.getLoginWay()) {
                case 0:
                case 1:
                case 2:
                    tvAccount.setText(AppConfig.getAccountName());
                    break;
                case 3:
                    tvAccount.setText(getString(R.string.login_way_qq));
                    break;
                case 4:
                    tvAccount.setText(getString(R.string.login_way_wx));
                    break;
                case 5:
                    tvAccount.setText(getString(R.string.login_way_fb));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ActivityStack; onBackPressed removes it again through
        // finishActivity.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reread on every start rather than once at creation, so values changed while another
        // screen was in front show on return; an empty nickname is replaced by the account name.
        if (!TextUtils.isEmpty(AppConfig.getNickname())) {
            userSetNicknameTv.setText(AppConfig.getNickname());
        } else {
            userSetNicknameTv.setText(AppConfig.getAccountName());
        }

        loadSavedAvatar();
    }

    /**
     * OnClick事件
     */
    @OnClick({R.id.title_bar_back_iv, R.id.user_set_nickname_layout, R.id.layout_user_avatar, R.id.user_qr_code_layout})
    public void UIClick(View view) {
        switch (view.getId()) {
            case R.id.layout_user_avatar:
                showChangeAvatarDialog();
                break;
            case R.id.title_bar_back_iv:
                onBackPressed();
                break;
            case R.id.user_set_nickname_layout:
                startActivity(new Intent(this, UserNicknameActivity.class));
                break;
            case R.id.user_qr_code_layout:
                startActivity(new Intent(this, UserAccountQrCodeActivity.class));
                break;
            default:
                break;
        }
    }

    private void loadSavedAvatar() {
        String savedAvatarPath = SecurePrefs.getString2(BaseApplication.context(), "avatar_path");
        Logger.info("UserInfoActivity--handleUserImage avatar_path=" + savedAvatarPath);
        // A missing or empty path is passed on as "", which skips the OSS branch and stays empty
        // instead of being prefixed with the server URL.
        boolean hasAvatarPath = !TextUtils.isEmpty(savedAvatarPath);
        if (hasAvatarPath) {
            downloadOrShowAvatar(savedAvatarPath);
        } else {
            downloadOrShowAvatar("");
        }
    }

    private void downloadOrShowAvatar(String url) {
        // The OSS test is only a prefix check: "avatar/acct/x.jpg" goes to OSS, while "img/a.png"
        // becomes the server URL followed by "img/a.png".
        boolean isFromOSS = url.startsWith("avatar");
        if (isFromOSS) {
            // Bucket and endpoint are the values saved together with the path after the last
            // successful upload; they are final so the callback below can capture bucketName.
            final String bucketName = SecurePrefs.getString2(BaseApplication.context(), "avatar_bucket_name");
            final String endpoint = SecurePrefs.getString2(BaseApplication.context(), "avatar_endpoint");
            OssImageShower imageShower = new OssImageShower() {
                @Override
                public void onOssImageReady(boolean isFromOSS, String url) {
                    showAvatar(true, url, bucketName);
                }
            };
            // The fetch is asynchronous, so showAvatar runs only when the callback fires, with
            // isFromOSS passed as true and the url the callback supplies; the subscription is kept
            // for onDestroy.
            downloadSubscription = imageShower.showOssImage(url, bucketName, endpoint);
        } else {
            // An empty url stays empty; otherwise the relative path is appended to the server URL
            // for AccountApi.serviceType with no separator added.
            url = TextUtils.isEmpty(url) ? url : (AppConfig.getServerUrl(AccountApi.serviceType) + url);
            showAvatar(false, url, "");
        }
    }

    /**
     * Builds one ImageOptionsBuilder for the avatar view; the same builder is passed to deliverUrl
     * and loadIntoActivity, and build() is called only last, for showImage.
     */
    private void showAvatar(boolean isFromOSS, String url, String bucketName) {
        if (isFromOSS) {
            // The change time is passed as the signature on the OSS path. If none is saved,
            // the current time is stored once so later loads reuse the same value. A successful
            // upload writes a new time.
            UserFragment.imageChangeTime = SecurePrefs.getString2(BaseApplication.context(), "user_ImageChangeTime");
            Logger.debug("UserInfoActivity--showUserImage url=" + url + ",isFromOSS=" + isFromOSS + ",userImagecchangetime=" + UserFragment.imageChangeTime);
            if (TextUtils.isEmpty(UserFragment.imageChangeTime)) {
                UserFragment.imageChangeTime = System.currentTimeMillis() + "";
                SecurePrefs.putString(BaseApplication.context(), "user_ImageChangeTime", UserFragment.imageChangeTime);
            }
        }
        // 需要查看的引用是否有效
        ImageOptionsBuilder builder = new ImageOptionsBuilder(userAvatar)
                .dontTransform()
                .setPlaceholderResId(R.drawable.ic_user_default_1)
                .setErrorResId(R.drawable.ic_user_default_1)
                .setPriority(Priority.NORMAL)
                .setDiskCacheStrategy(31);
        // Nothing is loaded when the avatar view is not bound.
        if (userAvatar != null) {
            if (isFromOSS) {
                // Keying on the change time lets the cached image for an unchanged OSS key be
                // reused until an upload stores a new time, which gives a new ObjectKey and forces
                // a fresh fetch of the same key.
                builder.setSignature(new ObjectKey(UserFragment.imageChangeTime));
                if (userAvatar != null) {
                    // The current drawable becomes the placeholder, so the old avatar stays
                    // visible while the new one loads rather than the default icon.
                    builder.setPlaceholder(userAvatar.getDrawable());
                }
                ImageLoaderManager.deliverUrl(true, url, builder);
            } else {
                ImageLoaderManager.deliverUrl(false, url, builder);
            }
            ImageLoaderManager.loadIntoActivity(isFromOSS, this, builder, userAvatar, bucketName);
            ImageLoaderManager.getInstance().showImage(this, builder.build());
        }
    }

    private void showChangeAvatarDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.change_head_img)
                .titleColor(ContextCompat.getColor(this, R.color.font_gray))
                .items(R.array.change_avatar)
                .itemsColor(ContextCompat.getColor(this, R.color.font_black))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                        // Item 0 opens ImageViewActivity with action OPEN_AVATAR_PIC, item 1
                        // starts the gallery pick, and any other position does nothing.
                        if (position == 0) {
                            Intent intent = new Intent(UserInfoActivity.this, ImageViewActivity.class);
                            intent.setAction("OPEN_AVATAR_PIC");
                            startActivity(intent);
                        } else if (position == 1) {
                            pickImageFromGallery();
                        }
                    }
                })
                .build();
        // The dialog is shown only while the activity is not finishing, because a dialog attached
        // to a finishing activity's window can fail to show.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    private void pickImageFromGallery() {
        Intent selectFromGalleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity checks that some app handles ACTION_PICK on external images; without one
        // only an error is logged and no result ever arrives.
        if (selectFromGalleryIntent.resolveActivity(BaseApplication.context().getPackageManager()) != null) {
            startActivityForResult(selectFromGalleryIntent, requestPick);
        } else {
            Logger.error("UserInfoActivity--No Activity found to handle Intent { act=android.intent.action.PICK dat=content://media/external/images/media }");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each successful step starts the next: a pick starts the crop under requestCrop, and a
        // crop starts the upload; a cancelled result ends the flow with nothing logged.
        if (requestCode == requestPick) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        Logger.debug(selectedImageUri.toString());
                    }
                }
                // A fresh output URI is made for every crop and stored in cropOutputUri for the
                // requestCrop branch; the crop asks for a 320 by 320 image.
                cropOutputUri = PhotoFileHelper.getNewPhotoUri();
                cropImage(selectedImageUri, cropOutputUri, 320, 320, requestCrop);
            }
        } else if (requestCode == requestCrop) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // FileUtil turns the crop output URI into a file path for the upload; any
                    // exception here is logged and the upload is skipped.
                    String realFilePath = FileUtil.getPath(this, cropOutputUri);
                    Logger.debug(realFilePath);
                    uploadAvatar(realFilePath);
                } catch (Exception e) {
                    Logger.debug(e.toString());
                }
            }
        }
    }

    /**
     * requestCode comes back with the crop result. With aspect 1:1 and outputX/outputY
     * of 320 and 320, the result is a 320×320 JPEG. Because EXTRA_OUTPUT is set and return-data is
     * false, the image goes to outputUri instead of coming back as a Bitmap. The CROP action is
     * not part of the public SDK and may have no handler, in which case the exception is only
     * logged.
     */
    public void cropImage(Uri sourceUri, Uri outputUri, int outputX, int outputY, int requestCode) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri); // 输入裁剪图片的路径
            intent.putExtra("return-data", false);
            // 上边的EXTRA_OUTPUT表示直接把剪切后的照片存储到指定路径下，而不再返回一个Bitmap.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.debug(e.toString());
        }
    }

    private void uploadAvatar(String path) {
        // For account "acct" the key is "avatar/acct/" followed by the encoded name and ".jpg", so
        // repeated uploads by one account reuse a single key.
        final String objectKey = String.format(AVATAR_KEY_FORMAT, AppConfig.getAccountName());
        Logger.debug("UserInfoActivity--upload objectKey=" + objectKey);
        uploadSubscription = OssManager.getInstance().putObjectSync(objectKey, path)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleUploadResult((ValueHolder) o);
                    }

                    public void handleUploadResult(ValueHolder data) {
                        // Only code 0 continues; the change time is saved at once, before the
                        // server call, so the next showAvatar builds a new signature for the
                        // reused key.
                        if (data.code == 0) {
                            SecurePrefs.putString(BaseApplication.context(), "user_ImageChangeTime", System.currentTimeMillis() + "");
                            // The server receives the new key plus the write bucket and endpoint,
                            // the same values that are saved locally on success.
                            avatarSubscription = AccountApi.getInstance().updateAvatar(AppConfig.getAccountName(), objectKey,
                                    AppConfig.getLoginToken(),
                                    OssManager.getInstance().getWriteBucketName(), OssManager.getInstance().getWriteEndPoint())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleAvatarResult((IAvatarResult) o);
                                        }

                                        public void handleAvatarResult(IAvatarResult avatarResult) {
                                            Logger.debug("UserInfoActivity--upload result=" + avatarResult);
                                            boolean isSuccess = avatarResult.getState().equals("success");
                                            // Any state other than "success" clears the OSS write
                                            // client and leaves the saved path, bucket and
                                            // endpoint as they were.
                                            if (isSuccess) {
                                                // Path, bucket and endpoint are saved together so
                                                // loadSavedAvatar reads a matching set; the call
                                                // after them redisplays through the OSS branch,
                                                // since the key starts with "avatar".
                                                SecurePrefs.putString(BaseApplication.context(), "avatar_path", objectKey);
                                                SecurePrefs.putString(BaseApplication.context(), "avatar_bucket_name", OssManager.getInstance().getWriteBucketName());
                                                SecurePrefs.putString(BaseApplication.context(), "avatar_endpoint", OssManager.getInstance().getWriteEndPoint());
                                                downloadOrShowAvatar(objectKey);
                                            } else {
                                                OssManager.getInstance().clearWriteClient();
                                            }
                                        }

                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            // A network or server error keeps the old avatar.
                                            Logger.debug(o.toString());
                                        }
                                    });
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // A failed upload is only logged; no stored value has changed at this point.
                    public void handleError(Throwable throwable) {
                        Logger.debug(throwable.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // All three chains are released before the base class tears the activity down.
        unsubscribe(uploadSubscription);
        unsubscribe(avatarSubscription);
        unsubscribe(downloadSubscription);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Removes this screen from ActivityStack before the normal back handling; the title bar
        // back arrow also comes through here via UIClick.
        ActivityStack.getInstance().finishActivity(this);
        super.onBackPressed();
    }
}
