/*
 * Extends the code/msg envelope with one Data object of id, name and price, all strings. Only name
 * has a setter, so a screen can change the shown label while id and price stay as received.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getSinglePackage: the pay-per-use package. */
public class SinglePackageBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String name;
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }
    }
}
