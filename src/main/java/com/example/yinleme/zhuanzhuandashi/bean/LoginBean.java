/*
 * Extends the code/msg envelope with a Data object whose token and user id are read-only strings.
 * Data is null when the answer carries no data.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of login: the token and the user id. */
public class LoginBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private String user_id;

        public String getToken() {
            return token;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
