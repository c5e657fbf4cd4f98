package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.VersionBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's server. Every request is a form POST to a path relative to ApiManage's base URL;
 * every answer is JSON with "code" (1 = success), "msg" and "data".
 */
public interface Api {

    /**
     * Conversions counted for a device. The screens ask (imei, "0", "1", "", "0") for the free
     * conversions of the device, and (imei, "0", "0", "1", "1") for a member's conversions of
     * today: type is always "0"; free "1" counts free ones; today "1" counts today only; vip "1"
     * counts a member's.
     */
    @FormUrlEncoded
    @POST("api/count")
    Observable<FileCountBean> getCount(@Field("imei") String imei,
                                       @Field("type") String type,
                                       @Field("free") String free,
                                       @Field("today") String today,
                                       @Field("vip") String vip);

    /** The signed-in user and the membership. */
    @FormUrlEncoded
    @POST("api/user/info")
    Observable<MyBean> getMy(@Field("token") String token);

    /** Address of the conversion service; only its presence is checked. */
    @POST("api/service/address")
    Observable<ServiceAddressBean> getServiceAddress();

    /** Records a conversion (source "local", type such as "imagecrop", size in bytes). */
    @FormUrlEncoded
    @POST("api/file/create")
    Observable<BaseSocketBean> createFileRecord(@Field("file_key") String file_key,
                                                @Field("name") String name,
                                                @Field("source") String source,
                                                @Field("type") String type,
                                                @Field("size") String size,
                                                @Field("channel") String channel,
                                                @Field("imei") String imei,
                                                @Field("token") String token,
                                                @Field("brand") String brand,
                                                @Field("package_name") String packageName);

    /** Sets a record's status ("2" failed, "3" done). */
    @FormUrlEncoded
    @POST("api/file/status")
    Observable<BaseSocketBean> upFileRecord(@Field("file_key") String file_key,
                                            @Field("status") String status);

    /** Membership packages for the channel. */
    @FormUrlEncoded
    @POST("api/package/list")
    Observable<PackageListBean> getPackageList(@Field("token") String token,
                                               @Field("channel") String channel,
                                               @Field("package_name") String packageName);

    /** The pay-per-use package. */
    @FormUrlEncoded
    @POST("api/package/single")
    Observable<SinglePackageBean> getSinglePackage(@Field("token") String token);

    /** Makes an order; payType "wechat" or "alipay". */
    @FormUrlEncoded
    @POST("api/pay/order")
    Observable<BuyPackBean> buyPack(@Field("package_id") String packId,
                                    @Field("num") String num,
                                    @Field("pay_type") String payType,
                                    @Field("channel") String channel,
                                    @Field("package_name") String packageName);

    /** The newest version for the channel. */
    @FormUrlEncoded
    @POST("api/version")
    Observable<VersionBean> checkVersion(@Field("channel") String channel);

    /** Signs in with a phone number; answers the token. */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<LoginBean> login(@Field("mobile") String mobile,
                                @Field("imei") String imei);

    /**
     * A page of conversion records. isread -1 = all; orderby/orderway "" = newest first.
     */
    @FormUrlEncoded
    @POST("api/file/list")
    Observable<FilesListBean> getFileList(@Field("token") String token,
                                          @Field("imei") String imei,
                                          @Field("page") int page,
                                          @Field("keyword") String keyword,
                                          @Field("isread") int isread,
                                          @Field("file_type") String file_type,
                                          @Field("orderby") String orderby,
                                          @Field("orderway") String orderway);

    /** Marks a record read. */
    @FormUrlEncoded
    @POST("api/file/read")
    Observable<BaseSocketBean> readFile(@Field("token") String token,
                                        @Field("file_key") String file_key);

    /** Renames a record. */
    @FormUrlEncoded
    @POST("api/file/rename")
    Observable<BaseSocketBean> reName(@Field("token") String token,
                                      @Field("file_key") String file_key,
                                      @Field("name") String name);

    /** Deletes a record. */
    @FormUrlEncoded
    @POST("api/file/delete")
    Observable<BaseSocketBean> delFile(@Field("token") String token,
                                       @Field("id") String id);

    /** Counts a share of a record. */
    @FormUrlEncoded
    @POST("api/file/share")
    Observable<BaseSocketBean> upTackPart(@Field("token") String token,
                                          @Field("name") String name);

    /** Uploads a file for conversion to `type`; answers its file_key. */
    @Multipart
    @POST("api/file/upload")
    Observable<UpFileBean> upFile(@Part MultipartBody.Part file,
                                  @Query("type") String type,
                                  @Query("token") String token,
                                  @Query("imei") String imei);

    /** Progress of a conversion. */
    @FormUrlEncoded
    @POST("api/file/progress")
    Observable<BaseSocketBean> getProgress(@Field("file_key") String file_key);

    /** Where the converted file can be downloaded. */
    @FormUrlEncoded
    @POST("api/file/download")
    Observable<DownFileInForBean> getDownFile(@Field("file_key") String file_key);
}
