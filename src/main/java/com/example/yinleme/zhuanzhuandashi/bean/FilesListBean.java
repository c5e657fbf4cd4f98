/*
 * Page of conversion records as deserialized from the list answer: the envelope's data holds a
 * second data field with the list of rows. Rows are read through getters. Only the name, read flag
 * and status have setters, so a screen can rename a row, mark it read or change its state in
 * place.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** Answer of getFileList: the conversion records of a page. */
public class FilesListBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the answer carries no list, so a loop over it needs a null check first.
         */
        private List<mData> data;

        public List<mData> getData() {
            return data;
        }

        /** One record. Server rows hold createtime in seconds, local rows in milliseconds. */
        public static class mData {
            private int id;
            private String new_file_name;
            private long new_file_size;
            /**
             * To tell the units apart, check the row's server field with AdUtils.isLocal before
             * turning createtime into a time. For example, a server value of 60 is one minute, to
             * be multiplied by 1000, while a local 60 is already 60 ms.
             */
            private long createtime;
            private int isread;
            /**
             * status is text while isread is an int, so each is compared in its own type.
             */
            private String status;
            private String server;
            private String handle_type;
            private String file_key;
            private String fileurl;
            private String downloadurl;
            private String localPath;

            public int getId() {
                return id;
            }

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public long getCreatetime() {
                return createtime;
            }

            public int getIsread() {
                return isread;
            }

            public void setIsread(int isread) {
                this.isread = isread;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getServer() {
                return server;
            }

            public String getHandle_type() {
                return handle_type;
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

            public String getLocalPath() {
                return localPath;
            }
        }
    }
}
