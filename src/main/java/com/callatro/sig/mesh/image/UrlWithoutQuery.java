/*
 * GlideUrl whose cache key is the URL up to its first '?', so URLs that differ only in the query
 * string share one Glide cache entry.
 */
package com.callatro.sig.mesh.image;

import com.bumptech.glide.load.model.GlideUrl;

public class UrlWithoutQuery extends GlideUrl {

    private String url;

    public UrlWithoutQuery(String url) {
        super(url);
        this.url = url;
    }


    @Override
    public String getCacheKey() {
        return getUrlWithoutQuery();
    }

    private String getUrlWithoutQuery(){
        String noQueryUrl = url;
        // For example, "a/b.png?x=1" gives "a/b.png"; a URL without '?' comes back unchanged.
        String[] urlSpilt = url.split("[?]");
        if (urlSpilt.length > 1) {
            noQueryUrl = urlSpilt[0];
        }
        return noQueryUrl;
    }
}
