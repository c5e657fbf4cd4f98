/*
 * Handles the package-list response for OpenVipActivity as an RxJava Consumer. It closes the
 * loading dialog, checks the response, fills the activity's package lists, preselects recommended
 * packages as the current purchase, and attaches one of three adapters to the package
 * RecyclerView. Every adapter gets activity.packList, and OpenVipPackageListAdapter also gets this
 * consumer so it can reach the activity. A null bean, a non-1 code or empty data ends in a toast
 * with no adapter set.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

import io.reactivex.functions.Consumer

import java.math.BigDecimal

class OpenVipPackageListConsumer(val activity: OpenVipActivity):
        Consumer<PackageListBean> {
    @SuppressLint("SetTextI18n")
    override fun accept(bean: PackageListBean?) {
        // Called before any check, so the dialog also closes on failures.
        activity.dismissDialog()
        if (bean != null) {
            if (bean.code == 1) {
                if ((bean.data != null) && (bean.data.isNotEmpty())) {

                    //当审核状态是马甲包时
                    if (AdUtils.isPDFMaJia(activity) &&
                            (activity.mApp.token.isNotEmpty()) &&
                            App.buySingPack != "0") {
                        for (data in bean.data) {
                            if (!data.name.contains("天会员")) {
                                activity.packList.add(data)
                            }
                        }
                    } else {
                        activity.packList = bean.data
                    }

                    // Every package is copied into packList2. Each one with recommend "1" is
                    // checked; if several match, all stay checked, and the last one's id, price
                    // and name remain in packId and App.
                    for (data in activity.packList) {
                        activity.packList2.add(data)
                        if (data.recommend == "1") {
                            data.isIscheck = true
                            activity.packId = data.id
                            //选择的套餐价格
                            activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = data.money
                            App.payMoney = BigDecimal(data.money)
                            // isSuperPack is only ever set to true here, never reset.
                            if (data.id == "13") {
                                App.isSuperPack = true
                            }
                            App.goodsId = data.id
                            App.goodsName = data.name
                            App.goodsNumber = 1
                            //预计到期时间
                            activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text =
                                    Html.fromHtml("购买至<font color=\"#FA991B\">" + data.expdate + "</font>")
                        }
                    }


                    // The checks run in this order, so the channel test wins when both tests hold.
                    if (AdUtils.isTouFangChannel(activity)) {
                        activity.mAdapter = PackListAdapter(activity, R.layout.item_buy_pack_list2, activity.packList)
                    } else if (AdUtils.isPhoneImageGeShiMaJia(activity)) {
                        activity.mAdapter = PackageListAdapter(this, R.layout.item_buy_pack_list1, activity.packList)
                    } else {
                        activity.mAdapter = OpenVipPackageListAdapter(this, R.layout.item_buy_pack_list, activity.packList)
                    }
                    activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv).adapter = activity.mAdapter

                } else {

                    MyToastUtils.showToast("没有获取到套餐信息!")

                }
            } else {
                // Any code other than 1 shows the server's msg.
                MyToastUtils.showToast(bean.msg)
            }
        } else {
            MyToastUtils.showToast("服务异常!")
        }
    }

}
