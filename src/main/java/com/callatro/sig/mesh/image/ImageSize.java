/*
 * Holds a width and height that GlideImageLoader passes to Glide's override() when a size is
 * present.
 */
package com.callatro.sig.mesh.image;

public final class ImageSize {

    /**
     * 宽
     */
    private int width;

    /**
     * 高
     */
    private int height;


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
