/*
 * Plain holder for an object-storage configuration: a list of endpoint strings and a nested
 * WriteBean giving the bucket and endpoint to write to. Every field starts null and is set only
 * through setters.
 */
package com.callatro.sig.mesh.bean;

import java.util.List;

public class OssConfigBean {

    private List<String> endpoint_list;
    private WriteBean write;

    public WriteBean getWrite() {
        return write;
    }

    public void setWrite(WriteBean write) {
        this.write = write;
    }

    public List<String> getEndpoint_list() {
        return endpoint_list;
    }

    public void setEndpoint_list(List<String> endpoint_list) {
        this.endpoint_list = endpoint_list;
    }

    /**
     * Static, so it can be created without an outer OssConfigBean instance.
     */
    public static class WriteBean {
        private String bucket_name;
        private String end_point;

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
}
