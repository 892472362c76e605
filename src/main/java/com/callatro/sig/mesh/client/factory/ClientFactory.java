/*
 * Builds an ImageLoader for a numeric type; every type, including 1 and any other value, gets a
 * new GlideImageLoader, so the argument does not change the result.
 */
package com.callatro.sig.mesh.client.factory;

import com.callatro.sig.mesh.image.loader.GlideImageLoader;
import com.callatro.sig.mesh.image.loader.ImageLoader;

public class ClientFactory {

    public static ImageLoader create(int type) {
        ImageLoader imageLoader = null;
        switch (type) {
            case 1:
                imageLoader = new GlideImageLoader();
                break;
            default:
                imageLoader = new GlideImageLoader();
                break;
        }
        return imageLoader;
    }
}
