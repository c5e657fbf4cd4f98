/*
 * Extends the code/msg envelope with a nested Data object that holds the record id, the creation
 * time, the file key and two address strings, all kept as text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getDownFile: where the converted file can be downloaded. */
public class DownFileInForBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Has getters only, so its fields are set solely by deserialization, and each one is null when
     * the answer omits it.
     */
    public static class Data {
        private String id;
        private String createtime;
        private String file_key;
        private String fileurl;
        private String downloadurl;

        public String getId() {
            return id;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getFileurl() {
            return fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }
    }
}
