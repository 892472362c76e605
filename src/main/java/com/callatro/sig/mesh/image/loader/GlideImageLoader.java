/*
 * Implements ImageLoader on top of Glide. showImage builds a RequestBuilder in two steps:
 * getRequestBuilder picks the source and format, and buildRequestOptions turns the remaining
 * ImageOptions flags into RequestOptions. loadInto then starts the load into the target or the
 * ImageView. Any exception while building or starting the load is logged and swallowed. The
 * RequestManager from the latest request is kept in a field, and cancelRequest clears views
 * through it.
 */
package com.callatro.sig.mesh.image.loader;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.d.logger.Logger;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.image.ImageOptions;
import com.callatro.sig.mesh.image.ImageSize;
import com.callatro.sig.mesh.image.RoundedCornersTransformation;
import com.callatro.sig.mesh.util.ImageCacheManager;

public class GlideImageLoader implements ImageLoader {

    /**
     * Set by getRequestManager on every request; while it is still null, cancelRequest does
     * nothing.
     */
    private RequestManager requestManager;

    @Override
    public void showImage(Context context, ImageOptions options) {
        try {
            // A null builder means neither an ImageView nor a target was given, so nothing is
            // loaded.
            RequestBuilder requestBuilder = buildRequest(context, options);
            if (requestBuilder != null) {
                loadInto(requestBuilder, options);
            }
        } catch (Exception e) {
            Logger.error(e, "GlideImageLoader--showImage");
        }
    }

    @Override
    public void clearMemory(Context context) {
        // Clears only on the main thread; calls from any other thread return without clearing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ImageCacheManager.getInstance().clearAllCache(context);
        }
    }

    @Override
    public String getCachePath(Context context) {
        // Returns whatever ImageCacheManager.getCacheSize reports for the context.
        return ImageCacheManager.getInstance().getCacheSize(context);
    }

    @Override
    public void cancelRequest(View view) {
        if (requestManager != null) {
            requestManager.clear(view);
        }
    }


    /**
     * Source precedence is a non-empty url string, then glideUrl, then model, then resourceId.
     * Within each source, gif wins over bitmap, and with neither flag Glide's default load is
     * used. For example, an empty url with glideUrl set and both gif and bitmap true loads the
     * GlideUrl as a GIF.
     */
    public RequestBuilder getRequestBuilder(RequestManager requestManager, ImageOptions options) {
        RequestBuilder requestBuilder;
        if (!TextUtils.isEmpty(options.getUrl())) {
            Logger.debug("GlideImageLoader--getGenericRequestBuilder url");
            requestBuilder = options.isGif() ?
                    requestManager.asGif().load(options.getUrl()) :
                    (options.isBitmap() ?
                            requestManager.asBitmap().load(options.getUrl()) :
                            requestManager.load(options.getUrl()));
        } else if (options.getGlideUrl() != null) {
            Logger.debug("GlideImageLoader--getGenericRequestBuilder GlideUrl");
            requestBuilder = options.isGif() ?
                    requestManager.asGif().load(options.getGlideUrl()) :
                    (options.isBitmap() ?
                            requestManager.asBitmap().load(options.getGlideUrl()) :
                            requestManager.load(options.getGlideUrl()));
        } else if (options.getModel() != null) {
            Logger.debug("GlideImageLoader--getGenericRequestBuilder model");
            requestBuilder = options.isGif() ?
                    requestManager.asGif().load(options.getModel()) :
                    (options.isBitmap() ?
                            requestManager.asBitmap().load(options.getModel()) :
                            requestManager.load(options.getModel()));
        } else {
            // Reached when no other source is present; resourceId is passed to Glide as it is,
            // even when null.
            Logger.debug("GlideImageLoader--getGenericRequestBuilder Resource");
            requestBuilder = options.isGif() ?
                    requestManager.asGif().load(options.getResourceId()) :
                    (options.isBitmap() ?
                            requestManager.asBitmap().load(options.getResourceId()) :
                            requestManager.load(options.getResourceId()));
        }
        return requestBuilder;
    }


    public RequestManager getRequestManager(Context context) {
        // Kept, so cancelRequest can clear a view's request.
        requestManager = Glide.with(context);
        return requestManager;
    }

    public RequestBuilder buildRequest(Context context, ImageOptions options) {
        RequestBuilder requestBuilder = null;
        View view = options.getView();
        com.bumptech.glide.request.target.BaseTarget target = options.getTarget();
        // && binds tighter than ||, so this passes when the view is an ImageView or a target is
        // set. A non-ImageView view with no target yields null.
        if (view != null && view instanceof ImageView || target != null) {
            requestBuilder = getRequestBuilder(getRequestManager(context), options)
                    .apply(buildRequestOptions(options));
        }
        return requestBuilder;
    }


    private RequestOptions buildRequestOptions(ImageOptions options) {
        // Relies on Glide's RequestOptions methods changing the instance they are called on, so
        // their return values are not kept.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(options.isSkipMemoryCache());
        ImageSize size = options.getSize();
        if (size != null) {
            requestOptions.override(size.getWidth(), size.getHeight());
        }
        // -1 is the builder's "unset" marker.
        if (options.getPlaceholderResId() != -1) {
            requestOptions.placeholder(options.getPlaceholderResId());
        }
        // When both placeholders are set, the Drawable is applied second and takes over from the
        // resource id.
        if (options.getPlaceholder() != null) {
            requestOptions.placeholder(options.getPlaceholder());
        }
        if (options.getErrorResId() != -1) {
            requestOptions.error(options.getErrorResId());
        }
        if (options.isDontAnimate()) {
            requestOptions.dontAnimate();
        }
        if (options.isDontTransform()) {
            requestOptions.dontTransform();
        }
        // The circle flag is implemented as rounded corners of cornerRadius dp; with radius 0 the
        // image is only center-cropped.
        if (options.isCircle()) {
            requestOptions.transform(new RoundedCornersTransformation(BaseApplication.context(), options.getCornerRadius()));
        }
        if (options.isSkipMemoryCache()) {
            requestOptions.skipMemoryCache(true);
        }

        Key signature = options.getSignature();
        if (signature != null) {
            requestOptions.signature(signature);
        }

        Priority priority = options.getPriority();
        if (priority != null) {
            requestOptions.priority(priority);
        }
        // Glide's transform() replaces earlier transformations, so a custom transformation here
        // takes over from the circle option.
        Transformation transformation = options.getTransformation();
        if (transformation != null) {
            requestOptions.transform(transformation);
        }
        // 36 keeps Glide's default disk cache strategy
        if (options.getDiskCacheStrategy() != 36) {
            // Values 31 to 35 map to ALL, NONE, RESOURCE, DATA and AUTOMATIC; any other value
            // leaves Glide's default.
            switch (options.getDiskCacheStrategy()) {
                case 31:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
                case 32:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case 33:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    break;
                case 34:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                    break;
                case 35:
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    break;
            }
        }
        return requestOptions;
    }


    /**
     * A target, when set, takes priority over the view, which is then neither cast nor used.
     */
    private void loadInto(RequestBuilder requestBuilder, ImageOptions options) {
        View view = options.getView();
        if (options.getTarget() != null) {
            requestBuilder.into(options.getTarget());
        } else {
            // buildRequest returns a builder only when the view is an ImageView or a target
            // exists, so with no target this cast receives an ImageView.
            requestBuilder.into((ImageView) view);
        }
    }
}
