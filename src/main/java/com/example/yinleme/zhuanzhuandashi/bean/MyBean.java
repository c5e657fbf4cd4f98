/*
 * User profile answer nested three levels deep. The envelope's data holds the account fields, vip
 * holds the package name and expiry, and package_auth holds the package's limits. Every value is a
 * string, so flags such as isvip and counts such as free_times must be parsed by the reader, and a
 * missing key leaves null rather than 0.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getMy: the signed-in user and the membership. */
public class MyBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String isvip;
        private String vip_type;
        private String user_id;
        private String vip_times;
        private String free_times;
        private String nickname;
        private String avatar;
        private String mobile;
        private String have_singleday_package;
        /**
         * Null when the answer has no vip object, so reaching the limits needs a check at each
         * step: getData(), getVip(), then getPackage_auth().
         */
        private Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getVip_times() {
            return vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public Vip getVip() {
            return vip;
        }

        /**
         * Only name has a setter, so a screen can replace the shown package name while exptime and
         * the rights stay as received.
         */
        public static class Vip {
            private String name;
            private String exptime;
            private PackageAuth package_auth;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getExptime() {
                return exptime;
            }

            public PackageAuth getPackage_auth() {
                return package_auth;
            }

            /** Numbers as text: size limit in MB, conversions per day, and 0/1 rights. */
            public static class PackageAuth {
                private String file_maxsize;
                private String file_limit_num;
                private String have_watermark;
                private String table_merge;
                private String batch_process;

                public String getFile_maxsize() {
                    return file_maxsize;
                }

                public String getFile_limit_num() {
                    return file_limit_num;
                }

                public String getHave_watermark() {
                    return have_watermark;
                }

                public String getTable_merge() {
                    return table_merge;
                }

                public String getBatch_process() {
                    return batch_process;
                }
            }
        }
    }
}
