/*
 * Extends the code/msg envelope with the newest build's version code, name and url. version_code
 * is an int and compares directly with another code, for example 12 > 11. Only url has a setter,
 * so it can be replaced after parsing.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of checkVersion: the newest version. */
public class VersionBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int version_code;
        private String version_name;
        private String url;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
