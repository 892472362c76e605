/*
 * Singleton front for image loading that forwards each ImageLoader call to the loader
 * ClientFactory.create(1) returns. It also offers static helpers that configure an
 * ImageOptionsBuilder before build(). deliverUrl chooses how a URL becomes the source.
 * loadIntoFragment and loadIntoActivity install a DrawableImageViewTarget whose failure handler
 * evicts the OSS read client and shows the error drawable only while the host screen is still
 * active.
 */
package com.callatro.sig.mesh.image.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.d.logger.Logger;
import com.callatro.sig.mesh.image.ImageOptions;
import com.callatro.sig.mesh.image.ImageOptionsBuilder;
import com.callatro.sig.mesh.image.UrlWithoutQuery;
import com.callatro.sig.mesh.client.factory.ClientFactory;
import com.e.oss.OssManager;

public class ImageLoaderManager implements ImageLoader{
    /**
     * Created eagerly at class initialization, so the factory call runs once, when the class is
     * first used.
     */
    private static ImageLoaderManager instance = new ImageLoaderManager();
    private ImageLoader imageLoader;

    private ImageLoaderManager() {
        imageLoader = ClientFactory.create(1);
    }

    public static ImageLoaderManager getInstance() {
        return instance;
    }

    @Override
    public void showImage(Context context,@NonNull ImageOptions options) {
        Logger.debug("ImageLoaderManager--showImage");
        // A null loader makes showImage and cancelRequest do nothing, and makes getCachePath
        // return null.
        if (imageLoader != null){
            imageLoader.showImage(context, options);
        }
    }

    @Override
    public void clearMemory(Context context) {
        imageLoader.clearMemory(context);
    }

    @Override
    public String getCachePath(Context context) {
        return imageLoader != null ? imageLoader.getCachePath(context) : null;
    }

    @Override
    public void cancelRequest(View view) {
        if (imageLoader != null){
            imageLoader.cancelRequest(view);
        }
    }


    /**
     * OSS URLs are wrapped in UrlWithoutQuery, whose getCacheKey() drops the query string. Other URLs are
     * set as plain strings. A null builder is ignored.
     */
    public static void deliverUrl(final boolean isOss, String url, ImageOptionsBuilder imageOptionsBuilder) {
        if (imageOptionsBuilder != null) {
            if (isOss) {
                imageOptionsBuilder.setGlideUrl(new UrlWithoutQuery(url));
            } else {
                imageOptionsBuilder.setUrl(url);
            }
        }
    }


    /**
     * Must run before build(), since it only sets the builder's target, which GlideImageLoader
     * then prefers over the builder's view. The load starts only when the built options reach
     * showImage.
     */
    public static void loadIntoFragment(final boolean isOss, final Fragment fragment,
                                 ImageOptionsBuilder imageOptionsBuilder,
                                 ImageView imageView,
                                 final String bucketName) {
        imageOptionsBuilder.setTarget(new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Logger.info("ImageLoaderManager--setTarget  onLoadFailed");
                if (isOss) {
                    // Runs before the visibility check, so the read client for bucketName is removed even
                    // if the fragment is gone.
                    OssManager.getInstance().removeReadClient(bucketName);
                }
                // view is the ImageView field inherited from Glide's ViewTarget. isVisible() is
                // false once the fragment is hidden, detached or not added, and the view is then
                // left untouched.
                if (fragment.isVisible() && view != null) {
                    Logger.info("ImageLoaderManager--setTarget  errorDrawable= " + errorDrawable);
                    view.setImageDrawable(errorDrawable);
                }
            }
        });
    }

    public static void loadIntoActivity(final boolean isOss, final Activity activity,
                                        ImageOptionsBuilder imageOptionsBuilder,
                                        ImageView imageView,
                                        final String bucketName) {
        // Works like loadIntoFragment, except that the host check is Activity.isFinishing().
        imageOptionsBuilder.setTarget(new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Logger.info("ImageLoaderManager--setTarget  onLoadFailed");
                // Runs before the finishing check, so the read client for bucketName is removed
                // even while the activity is finishing.
                if (isOss) {
                    OssManager.getInstance().removeReadClient(bucketName);
                }
                if (!activity.isFinishing() && view != null) {
                    Logger.info("ImageLoaderManager--setTarget   ");
                    view.setImageDrawable(errorDrawable);
                }
            }
        });

    }
}
