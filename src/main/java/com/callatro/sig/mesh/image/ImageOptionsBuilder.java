/*
 * Collects image-request settings through chained setters that each assign one field and return
 * this builder; build() copies them into a new ImageOptions. The view is fixed by the constructor.
 * GlideImageLoader later picks the source from url, glideUrl, model and resourceId in that order,
 * so when more than one is set only the first present is loaded. Each build() takes the current
 * values, and later setter calls do not reassign fields of instances already built.
 */
package com.callatro.sig.mesh.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Priority;

public class ImageOptionsBuilder {

    public Drawable placeholder;
    protected String url;
    /**
     * -1 marks "not set". GlideImageLoader applies the placeholder and error resources only when
     * they differ from -1.
     */
    protected int placeholderResId = -1;
    protected int errorResId = -1;
    protected Integer resourceId;
    protected ImageSize size;
    protected boolean gif = false;
    protected boolean skipMemoryCache = false;
    /**
     * 36 is the value buildRequestOptions treats as keeping Glide's default strategy.
     */
    protected int diskCacheStrategy = 36;
    protected View view;
    /**
     * When non-null, the loader loads into this target instead of casting the view.
     */
    protected com.bumptech.glide.request.target.BaseTarget target = null;
    /**
     * bitmap, dontAnimate, size, resourceId, model and transformation have no setter. They keep these
     * defaults unless assigned directly.
     */
    protected boolean bitmap = false;
    protected boolean dontAnimate = false;
    protected boolean dontTransform = false;
    protected boolean circle = false;
    /**
     * Starts at 0 and is read only when asCircle() has been called.
     */
    protected int cornerRadius;
    protected GlideUrl glideUrl = null;
    protected Key signature;
    public Priority priority;
    public Transformation transformation;
    public Object model;

    public ImageOptionsBuilder(View view) {
        this.view = view;
    }

    public ImageOptionsBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageOptionsBuilder setPlaceholderResId(@DrawableRes int resourceId) {
        placeholderResId = resourceId;
        return this;
    }

    public ImageOptionsBuilder setPlaceholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public ImageOptionsBuilder setSkipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    public ImageOptionsBuilder dontTransform() {
        this.dontTransform = true;
        return this;
    }

    public ImageOptionsBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ImageOptionsBuilder asCircle() {
        this.circle = true;
        return this;
    }

    public ImageOptionsBuilder setGlideUrl(GlideUrl glideUrl) {
        this.glideUrl = glideUrl;
        return this;
    }

    public ImageOptionsBuilder asGif() {
        this.gif = true;
        return this;
    }

    /**
     * Assigns priority exactly as setPriority does, so whichever of the two is called last
     * decides.
     */
    public ImageOptionsBuilder setListener(Priority priority){
        this.priority = priority;
        return this;
    }

    public ImageOptionsBuilder setErrorResId(@DrawableRes int resourceId) {
        errorResId = resourceId;
        return this;
    }

    /**
     * 31 to 35 select Glide strategies and 36 keeps the default. Other values are stored but
     * ignored by the loader.
     */
    public ImageOptionsBuilder setDiskCacheStrategy(int strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public ImageOptionsBuilder setTarget(com.bumptech.glide.request.target.BaseTarget target) {
        this.target = target;
        return this;
    }

    public ImageOptionsBuilder setSignature(Key signature){
        this.signature = signature;
        return this;
    }

    public ImageOptionsBuilder setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public ImageOptionsBuilder asBitmap() {
        this.bitmap = true;
        return this;
    }

    /**
     * Each call returns a new ImageOptions with the builder's current values.
     */
    public ImageOptions build() {
        return new ImageOptions(this);
    }
}
