/*
 * List of membership packages: the envelope's data is a JSON array of Data rows. Each row has its
 * price, market price, term and the same limit fields as the user's package rights. All numeric
 * values arrive as strings, and include and ischeck are the only fields of other types.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** Answer of getPackageList: the membership packages. */
public class PackageListBean extends BaseSocketBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /** A package. Numbers are text; ischeck is the row chosen on screen (not from the server). */
    public static class Data {
        private String id;
        private String name;
        /**
         * Prices are text, so comparing or adding them needs parsing first, for example "9.9"
         * through Double.parseDouble.
         */
        private String money;
        private String market_price;
        private String recommend;
        private String expdate;
        private String exptime_text;
        private String file_limit_num;
        private String file_maxsize;
        private String batch_process;
        private String have_watermark;
        private String table_merge;
        /**
         * Public final, filled by Gson: OpenVipPackageListAdapter reads
         * `item?.include != null && item?.include.isNotEmpty()`, which Kotlin only smart-casts on
         * a stable (final) field.
         */
        public final List<Object> include = null;
        /** Public as well: OpenVipActivity sets it as `bean.ischeck`. */
        public boolean ischeck;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getBatch_process() {
            return batch_process;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
