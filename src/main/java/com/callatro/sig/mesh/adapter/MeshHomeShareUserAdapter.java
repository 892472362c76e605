/*
 * Lists the users a mesh home is shared with in a draggable list. Each row shows a display name
 * chosen by sign-in way and an avatar loaded from OSS, from the app server, or from a default
 * drawable. convertShareUser picks the avatar path, and loadAvatar builds the image options and
 * hands them to ImageLoaderManager. The OSS path waits for OssImageShower's callback before
 * loading.
 */
package com.callatro.sig.mesh.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.bean.ShareUser;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.image.ImageOptionsBuilder;
import com.callatro.sig.mesh.image.OssImageShower;
import com.callatro.sig.mesh.image.loader.ImageLoaderManager;

import java.util.List;

public class MeshHomeShareUserAdapter extends BaseItemDraggableAdapter<ShareUser, BaseViewHolder> {

    private Activity activity;
    /**
     * The same list passed to the constructor; each row reads its user from here by layout
     * position, while the OSS bucket and endpoint come from the bound item.
     */
    private List<ShareUser> mData;


    public MeshHomeShareUserAdapter(Activity activity, int layoutResId, List<ShareUser> data) {
        super(layoutResId, data);
        this.activity = activity;
        this.mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareUser item) {
        convertShareUser(helper, item);
    }

    protected void convertShareUser(BaseViewHolder helper, final ShareUser shareUser) {
        int position = helper.getLayoutPosition();
        ShareUser data = mData.get(position);

        // Ways 3 and 4 prefix the nickname with the QQ or WeChat label; any other way shows the
        // plain user name.
        if (data.getWay() == 3) {
            helper.setText(R.id.camera_share_user, activity.getString(R.string.qq_user) + ":\b" + data.getNickname());
        } else if (data.getWay() == 4) {
            helper.setText(R.id.camera_share_user, activity.getString(R.string.wechat_user) + ":\b" + data.getNickname());
        } else {
            helper.setText(R.id.camera_share_user, data.getUserName());
        }

        helper.addOnClickListener(R.id.delete_camera_share_user);

        final ImageView avatarView = helper.getView(R.id.user_avatar_1);
        final String avatarUrl = data.getAvatarPath();
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Paths starting with avatar are resolved asynchronously using the item's bucket and
            // endpoint; a null url from the callback leaves the view unchanged.
            if (avatarUrl.startsWith("avatar")) {//OSS
                new OssImageShower() {
                    @Override
                    protected void onOssImageReady(boolean cdnForOss, String url) {
                        if (url != null) {
                            loadAvatar(true, avatarView, url, shareUser.getBucket_name());
                        }
                    }
                }.showOssImage(avatarUrl, shareUser.getBucket_name(), shareUser.getEnd_point());
            } else {
                // Other paths are treated as relative and are prefixed with the server URL for
                // AccountApi's service type.
                loadAvatar(false, avatarView, AppConfig.getServerUrl(AccountApi.serviceType)+ avatarUrl, "");
            }
        } else {//未上传头像
            avatarView.setImageResource(R.drawable.ic_user_default_share);
        }
    }

    /*load Avatar into ImageView*/
    private void loadAvatar(boolean isOssUrl, ImageView iv, String url, String bucket_name) {
        // The memory cache is skipped, and the default share icon serves as both the placeholder
        // and the error image.
        ImageOptionsBuilder option = new ImageOptionsBuilder(iv)
                .dontTransform()
                .setDiskCacheStrategy(32)
                .setSkipMemoryCache(true)
                .setPlaceholderResId(R.drawable.ic_user_default_share)
                .setErrorResId(R.drawable.ic_user_default_share);

        // The same option object passes through all three calls, and only the last one builds it
        // for display.
        ImageLoaderManager.deliverUrl(isOssUrl, url, option);//传递需要加载的url
        ImageLoaderManager.loadIntoActivity(isOssUrl, activity, option, iv, bucket_name);
        ImageLoaderManager.getInstance().showImage(BaseApplication.context(), option.build());

    }
}
