/*
 * Holds the settings of one image request: the source (string URL, GlideUrl, any model, or
 * resource id), the destination (view or target), placeholder and error drawables, format flags,
 * cache policy, corner shape, signature, priority and a custom transformation. Instances come from
 * ImageOptionsBuilder.build(), which hands the builder to the protected constructor, and
 * GlideImageLoader reads them through the getters to choose the load source and assemble Glide
 * RequestOptions. The class has no setters, so it does not change its own fields after
 * construction.
 */
package com.callatro.sig.mesh.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Priority;

public class ImageOptions {

    private String url;
    private ImageSize size;
    /**
     * The builder default of -1 means no placeholder resource, and GlideImageLoader skips the
     * value then.
     */
    private int placeholderResId;
    private Drawable placeholder;
    /**
     * The builder default of -1 means no error resource, and GlideImageLoader skips it in that
     * case.
     */
    private int errorResId;
    private boolean bitmap = false;
    private boolean gif = false;
    private boolean skipMemoryCache = false;
    /**
     * 36 leaves Glide's disk cache strategy untouched. GlideImageLoader.buildRequestOptions maps
     * 31 to 35 to Glide strategies and ignores any other value.
     */
    private int diskCacheStrategy = 36;
    private View view;
    private com.bumptech.glide.request.target.BaseTarget target;
    /**
     * Used as the load source only when url is empty and glideUrl and model are both null; it can
     * reach Glide as null.
     */
    private Integer resourceId;
    private boolean dontAnimate = false;
    protected boolean dontTransform = false;
    /**
     * When true, GlideImageLoader applies RoundedCornersTransformation with cornerRadius in dp;
     * with radius 0 the image is only center-cropped.
     */
    protected boolean circle = false;
    protected int cornerRadius = 0;
    private GlideUrl glideUrl;
    private Key signature;
    private Priority priority;
    private Transformation transformation;
    /**
     * Third in source precedence, after a non-empty url and a non-null glideUrl.
     */
    private Object model;


    /**
     * Copies every field. Referenced objects such as the view, target, drawable and priority are
     * shared, not duplicated.
     */
    protected ImageOptions(ImageOptionsBuilder imageOptionsBuilder) {
        bitmap = imageOptionsBuilder.bitmap;
        gif = imageOptionsBuilder.gif;
        errorResId = imageOptionsBuilder.errorResId;
        placeholderResId = imageOptionsBuilder.placeholderResId;
        placeholder = imageOptionsBuilder.placeholder;
        size = imageOptionsBuilder.size;
        skipMemoryCache = imageOptionsBuilder.skipMemoryCache;
        diskCacheStrategy = imageOptionsBuilder.diskCacheStrategy;
        url = imageOptionsBuilder.url;
        resourceId = imageOptionsBuilder.resourceId;
        view = imageOptionsBuilder.view;
        target = imageOptionsBuilder.target;
        dontAnimate = imageOptionsBuilder.dontAnimate;
        dontTransform = imageOptionsBuilder.dontTransform;
        circle = imageOptionsBuilder.circle;
        cornerRadius = imageOptionsBuilder.cornerRadius;
        glideUrl = imageOptionsBuilder.glideUrl;
        signature = imageOptionsBuilder.signature;
        priority = imageOptionsBuilder.priority;
        transformation = imageOptionsBuilder.transformation;
        model = imageOptionsBuilder.model;
    }

    public com.bumptech.glide.request.target.BaseTarget getTarget() {
        return target;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public View getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public ImageSize getSize() {
        return size;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public boolean isBitmap() {
        return bitmap;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public int getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public boolean isDontTransform() {
        return dontTransform;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }


    public GlideUrl getGlideUrl() {
        return glideUrl;
    }

    public Key getSignature() {
        return signature;
    }

    public Priority getPriority(){
        return priority;
    }


    public Transformation getTransformation() {
        return transformation;
    }

    public Object getModel() {
        return model;
    }
}
