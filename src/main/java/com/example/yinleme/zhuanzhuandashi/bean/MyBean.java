package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getMy: the signed-in user and the membership. */
public class MyBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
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
        private Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getVip_times() {
            return vip_times;
        }

        public void setVip_times(String vip_times) {
            this.vip_times = vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public void setFree_times(String free_times) {
            this.free_times = free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public void setHave_singleday_package(String have_singleday_package) {
            this.have_singleday_package = have_singleday_package;
        }

        public Vip getVip() {
            return vip;
        }

        public void setVip(Vip vip) {
            this.vip = vip;
        }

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

            public void setExptime(String exptime) {
                this.exptime = exptime;
            }

            public PackageAuth getPackage_auth() {
                return package_auth;
            }

            public void setPackage_auth(PackageAuth package_auth) {
                this.package_auth = package_auth;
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

                public void setFile_maxsize(String file_maxsize) {
                    this.file_maxsize = file_maxsize;
                }

                public String getFile_limit_num() {
                    return file_limit_num;
                }

                public void setFile_limit_num(String file_limit_num) {
                    this.file_limit_num = file_limit_num;
                }

                public String getHave_watermark() {
                    return have_watermark;
                }

                public void setHave_watermark(String have_watermark) {
                    this.have_watermark = have_watermark;
                }

                public String getTable_merge() {
                    return table_merge;
                }

                public void setTable_merge(String table_merge) {
                    this.table_merge = table_merge;
                }

                public String getBatch_process() {
                    return batch_process;
                }

                public void setBatch_process(String batch_process) {
                    this.batch_process = batch_process;
                }
            }
        }
    }
}
