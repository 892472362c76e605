/*
 * Holds a bucket name and an endpoint string as a plain mutable bean; each getter returns what its
 * setter last stored, or null before any set.
 */
package com.callatro.sig.mesh.bean.api;

public class BaseOssBean {
    private String bucket_name;
    private  String end_point;

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getEnd_point() {
        return end_point;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }
}
