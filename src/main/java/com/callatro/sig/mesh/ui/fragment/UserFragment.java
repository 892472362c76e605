/*
 * Shows the user's profile page: name, app version, device count and avatar, plus links to the
 * info, settings and about screens. Each onStart refreshes the name, recounts devices from the
 * application's current mesh, reloads the avatar and subscribes to home updates so the count
 * follows later changes. In loadAvatar, the avatar key read from SecurePrefs picks one of two
 * paths. Keys starting with "avatar" go through OssImageShower and arrive asynchronously, and
 * other keys become a server URL. Both paths end in displayAvatar, which builds the image options
 * and hands them to ImageLoaderManager, and onDestroyView cancels that request and releases the
 * download subscription.
 */
package com.callatro.sig.mesh.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.functions.Action1;
import rx.Subscription;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.BaseFragment;
import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.image.ImageOptionsBuilder;
import com.callatro.sig.mesh.image.OssImageShower;
import com.callatro.sig.mesh.image.loader.ImageLoaderManager;
import com.callatro.sig.mesh.ui.activity.user.AboutActivity;
import com.callatro.sig.mesh.ui.activity.user.UserInfoActivity;
import com.callatro.sig.mesh.ui.activity.user.UserSettingActivity;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.SecurePrefs;

/**
 * UserFragment个人中心
 */
public class UserFragment extends BaseFragment {
    /**
     * Single shared fragment handed out by getInstance; it is created on the first call and
     * returned unchanged afterwards.
     */
    private static UserFragment instance = null;
    /**
     * Static, so the value read or generated in displayAvatar is shared by every caller; it serves
     * as the cache signature for avatars loaded through OssImageShower.
     */
    public static String imageChangeTime = null;

    public static UserFragment getInstance() {
        if (instance == null) {
            instance = new UserFragment();
        }
        return instance;
    }

    @BindView(R.id.tool_bar_title)
    TextView toolBarTitle;
    @BindView(R.id.app_version)
    TextView appVersion;
    @BindView(R.id.user_avatar)
    ImageView userAvatar;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.device_count)
    TextView deviceCount;

    /**
     * Set only on the OssImageShower path of loadAvatar and null otherwise; a later load replaces
     * the previous value, and onDestroyView passes whatever it holds to unregister.
     */
    private Subscription downloadSubscription;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    protected void initViews() {
        appVersion.setText(DeviceUtil.getVersionName());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        Logger.info("UserFragment--onStart");
        super.onStart();
        // Falls back to the account name when the nickname is null or empty.
        String nickName = AppConfig.getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            userName.setText(nickName);
        } else {
            userName.setText(AppConfig.getAccountName());
        }

        // These run on every start rather than once in initViews, so changes made on the info or
        // settings screens show when the user comes back.
        updateDeviceCount();
        refreshAvatar();
        registerHomeUpdateListener();
    }

    /**
     * Leaves the text as it was when the application has no mesh yet.
     */
    private void updateDeviceCount() {
        Mesh mesh = BaseApplication.getInstance().getMesh();
        if (mesh != null) {
            // A null or empty device list shows the no_device string; otherwise the count leads,
            // e.g. three devices give "3", then a backspace character, then the device_count
            // string.
            deviceCount.setText(ListUtils.isEmpty(mesh.devices) ? getString(R.string.no_device)
                : mesh.devices.size() + "\b" + getString(R.string.device_count));
        }
    }

    /**
     * Runs on every onStart and is tied to this fragment. The payload is cast to String, and the
     * mesh name is not used: any home update recounts devices.
     */
    private void registerHomeUpdateListener() {
        eventBus.register("event_update_home", new Action1() {
            @Override
            public void call(Object object) {
                onHomeUpdated((String) object);
            }

            public void onHomeUpdated(String meshName) {
                if (!isActivityGone()) {
                    updateDeviceCount();
                }
            }

        }, this);
    }

    private void refreshAvatar() {
        String avatarPath = SecurePrefs.getString2(BaseApplication.context(), "avatar_path");
        Logger.info("UserFragment--handleUserImage avatar_path=" + avatarPath);
        boolean hasAvatarPath = !TextUtils.isEmpty(avatarPath);
        // A missing or empty path is turned into "" because loadAvatar calls startsWith on the
        // key, and a null key would throw.
        if (hasAvatarPath) {
            loadAvatar(avatarPath);
        } else {
            loadAvatar("");
        }
    }

    /**
     * 动态设置header
     */
    private void loadAvatar(String imageKey) {
        // Keys with the "avatar" prefix are resolved with the bucket and endpoint saved in
        // SecurePrefs, and the result comes back through onOssImageReady, which passes fromOss as
        // true whatever its own flag says.
        if (imageKey.startsWith("avatar")) {
            final String bucketName = SecurePrefs.getString2(BaseApplication.context(), "avatar_bucket_name");
            String endpoint = SecurePrefs.getString2(BaseApplication.context(), "avatar_endpoint");
            OssImageShower ossImageShower = new OssImageShower() {
                @Override
                public void onOssImageReady(boolean fromOss, String url) {
                    displayAvatar(true, url, bucketName);
                }
            };
            // Keeping the subscription lets onDestroyView release a download that is still
            // pending.
            downloadSubscription = ossImageShower.showOssImage(imageKey, bucketName, endpoint);
        } else {
            String url = imageKey;
            // Only a non-empty key gets the server prefix, e.g. "img/a.png" becomes the AccountApi
            // service URL followed by "img/a.png"; an empty key stays "" and is passed on as is.
            if (!TextUtils.isEmpty(url)) {
                url = AppConfig.getServerUrl(AccountApi.serviceType) + imageKey;
            }
            displayAvatar(false, url, "");
        }
    }

    private void displayAvatar(boolean fromOss, String url, String bucketName) {
        if (fromOss) {
            // The stored change time becomes the Glide signature below; when none is saved, the
            // current time is generated and persisted so later loads reuse the same key instead of
            // getting a new one on each start.
            imageChangeTime = SecurePrefs.getString2(BaseApplication.context(), "user_ImageChangeTime");
            Logger.debug("CameraUserFragment--showUserImage url=" + url + ",userImagecchangetime=" + imageChangeTime);
            //未保存时取当前时间戳
            if (TextUtils.isEmpty(imageChangeTime)) {
                imageChangeTime = System.currentTimeMillis() + "";
                SecurePrefs.putString(BaseApplication.context(), "user_ImageChangeTime", imageChangeTime);
            }
        }
        ImageOptionsBuilder builder = new ImageOptionsBuilder(userAvatar)
            .asCircle().setCornerRadius(5)
            .setPlaceholderResId(R.drawable.ic_user_default_1)
            .setErrorResId(R.drawable.ic_user_default_1)
            .setPriority(Priority.NORMAL)
            .setDiskCacheStrategy(31);
        // Nothing is loaded when the fragment is not visible or the view is unbound, so an
        // OssImageShower result that arrives after the view is gone is dropped here.
        if (isVisible() && userAvatar != null) {
            if (fromOss) {
                // A different imageChangeTime gives Glide a different cache key, so changing the
                // stored time forces a fresh download of the same URL.
                builder.setSignature(new ObjectKey(imageChangeTime));
                if (isVisible() && userAvatar != null) {
                    //用当前显示的头像作为占位图
                    builder.setPlaceholder(userAvatar.getDrawable());
                }
                ImageLoaderManager.deliverUrl(true, url, builder);
            } else {
                ImageLoaderManager.deliverUrl(false, url, builder);
            }
            ImageLoaderManager.loadIntoFragment(fromOss, this, builder, userAvatar, bucketName);
            ImageLoaderManager.getInstance().showImage(getActivity(), builder.build());
        }
    }

    @OnClick({R.id.layout_user_info, R.id.layout_setting_btn, R.id.about})
    public void onClick(View view) {
        // Any other view id falls through and does nothing.
        switch (view.getId()) {
            case R.id.layout_user_info:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            break;
            case R.id.layout_setting_btn:
                startActivity(new Intent(getActivity(), UserSettingActivity.class));
            break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The image request is cancelled while the avatar view is still bound.
        ImageLoaderManager.getInstance().cancelRequest(userAvatar);
        super.onDestroyView();
        Logger.info("UserFragment--onDestroyView");
        // Releases the OSS task; the pending image request was cancelled above, so late results
        // are not delivered to this view.
        unregister(downloadSubscription);
    }
}
