package com.callatro.sig.mesh.image.loader;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.c.b.i;
import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.c_2;
import com.bumptech.glide.g.e;
import com.bumptech.glide.g_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j;
import com.d.logger.f;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.image.ImageOptions;
import com.callatro.sig.mesh.image.ImageSize;
import com.callatro.sig.mesh.image.RoundedCornersTransformation;
import com.callatro.sig.mesh.util.ImageCacheManager;

/**
 * Glide-based ImageLoader that loads only into an ImageView or an explicit target.
 */
public class GlideImageLoader implements ImageLoader {

    private j requestManager;

    @Override
    public void showImage(Context context, ImageOptions options) {
        // Any exception while building or loading is logged and swallowed, so callers never see a
        // failure.
        try {
            i_2 requestBuilder = buildRequest(context, options);
            // null means the options have neither an ImageView nor a target, so nothing is loaded.
            if (requestBuilder != null) {
                loadInto(requestBuilder, options);
            }
        } catch (Exception e) {
            f.a(e, "GlideImageLoader--showImage");
        }
    }

    @Override
    public void clearMemory(Context context) {
        // Clears only on the main thread. Calls from any other thread return without clearing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ImageCacheManager.getInstance().clearAllCache(context);
        }
    }

    @Override
    public String getCachePath(Context context) {
        return ImageCacheManager.getInstance().getCacheSize(context);
    }

    @Override
    public void cancelRequest(View view) {
        if (requestManager != null) {
            requestManager.a(view);
        }
    }


    /**
     * Source priority is url, then glideUrl, then model, then the resource id. An empty url counts
     * as absent. In every branch gif wins over bitmap.
     */
    public i_2 getRequestBuilder(j requestManager, ImageOptions options) {
        i_2 requestBuilder;
        if (!TextUtils.isEmpty(options.getUrl())) {
            f.a((Object) "GlideImageLoader--getGenericRequestBuilder url");
            requestBuilder = options.isGif() ?
                    requestManager.f().a(options.getUrl()) :
                    (options.isBitmap() ?
                            requestManager.g().a(options.getUrl()) :
                            requestManager.a(options.getUrl()));
        } else if (options.getGlideUrl() != null) {
            f.a((Object) "GlideImageLoader--getGenericRequestBuilder GlideUrl");
            requestBuilder = options.isGif() ?
                    requestManager.f().a(options.getGlideUrl()) :
                    (options.isBitmap() ?
                            requestManager.g().a(options.getGlideUrl()) :
                            requestManager.a(options.getGlideUrl()));
        } else if (options.getModel() != null) {
            f.a((Object) "GlideImageLoader--getGenericRequestBuilder model");
            requestBuilder = options.isGif() ?
                    requestManager.f().a(options.getModel()) :
                    (options.isBitmap() ?
                            requestManager.g().a(options.getModel()) :
                            requestManager.a(options.getModel()));
        } else {
            f.a((Object) "GlideImageLoader--getGenericRequestBuilder Resource");
            requestBuilder = options.isGif() ?
                    requestManager.f().a(options.getResourceId()) :
                    (options.isBitmap() ?
                            requestManager.g().a(options.getResourceId()) :
                            requestManager.a(options.getUrl()));
        }
        return requestBuilder;
    }


    public j getRequestManager(Context context) {
        return c_2.b(context);
    }

    public i_2 buildRequest(Context context, ImageOptions options) {
        i_2 requestBuilder = null;
        View view = options.getView();
        com.bumptech.glide.g.a.a_2 target = options.getTarget();
        // && binds tighter than ||, so this reads as "view is an ImageView, or a target is set".
        if (view != null && view instanceof ImageView || target != null) {
            requestBuilder = getRequestBuilder(getRequestManager(context), options)
                    .a(buildRequestOptions(options));
        }
        return requestBuilder;
    }


    /**
     * Translates ImageOptions into request options. A setting is applied only when it differs from
     * its unset value.
     */
    private e buildRequestOptions(ImageOptions options) {
        e requestOptions = new e();
        requestOptions.b(options.isSkipMemoryCache());
        ImageSize size = options.getSize();
        if (size != null) {
            requestOptions.a(size.getWidth(), size.getHeight());
        }
        // -1 is the unset value for both the placeholder and the error resource ids.
        if (options.getPlaceholderResId() != -1) {
            requestOptions.a(options.getPlaceholderResId());
        }
        if (options.getPlaceholder() != null) {
            requestOptions.a(options.getPlaceholder());
        }
        if (options.getErrorResId() != -1) {
            requestOptions.b(options.getErrorResId());
        }
        if (options.isDontAnimate()) {
            requestOptions.e();
        }
        if (options.isDontTransform()) {
            requestOptions.h();
        }
        // The radius comes from getCornerRadius() in dp. With the default 0 the corners stay
        // square.
        if (options.isCircle()) {
            requestOptions.a(new RoundedCornersTransformation(BaseApplication.context(), options.getCornerRadius()));
        }
        if (options.isSkipMemoryCache()) {
            requestOptions.b(true);
        }

        // A custom transformation is applied after the rounded-corners one, when both are set.
        h transformation = options.getTransformation();
        if (transformation != null) {
            requestOptions.b(transformation);
        }

        g_2 listener = options.getListener();
        if (listener != null) {
            requestOptions.a(listener);
        }
        m animation = options.getAnimation();
        if (animation != null) {
            requestOptions.a(animation);
        }
        // 36 keeps Glide's default disk cache strategy
        if (options.getDiskCacheStrategy() != 36) {
            // Values outside 31 to 35 also leave the default strategy in place.
            switch (options.getDiskCacheStrategy()) {
                case 31:
                    requestOptions.b(i.a);
                    break;
                case 32:
                    requestOptions.b(i.b);
                    break;
                case 33:
                    requestOptions.b(i.d);
                    break;
                case 34:
                    requestOptions.b(i.c);
                    break;
                case 35:
                    requestOptions.b(i.e);
                    requestOptions.b(i.c);
                    break;
            }
        }
        return requestOptions;
    }


    /**
     * A target, when set, takes priority over the view. A null view is only cast, not used, in
     * that case.
     */
    private void loadInto(i_2 requestBuilder, ImageOptions options) {
        ImageView view = (ImageView) options.getView();
        if (options.getTarget() != null) {
            requestBuilder.a(options.getTarget());
        } else {
            requestBuilder.a(view);
        }
    }
}
