/*
 * Defines the image operations the app calls: showing an image from ImageOptions, clearing caches,
 * cancelling a view's request and reporting cache information. GlideImageLoader implements it, and
 * ImageLoaderManager delegates to an instance.
 */
package com.callatro.sig.mesh.image.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.callatro.sig.mesh.image.ImageOptions;

public interface ImageLoader {
    /**
     * 展示图片
     */
    void showImage(Context context, @NonNull ImageOptions options);


    /**
     * 清除全部缓存
     */
    void clearMemory(Context context);

    /**
     * 取消请求
     */
    void cancelRequest(View view);

    /**
     * 取得ImageLoader的Cache路径
     */
    String getCachePath(Context context);
}
