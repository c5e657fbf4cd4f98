/*
 * Extends the code/msg envelope with a Data object that holds only the file key. Data is null when
 * the answer has no data field.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of upFile: the key of the uploaded file. */
public class UpFileBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String file_key;

        public String getFile_key() {
            return file_key;
        }
    }
}
