/*
 * Binds one VIP package row per item and also copies package details into static fields on App and
 * into summary views on the host activity, which it reaches through the consumer that built it.
 * The row's layoutPosition picks the target: position 0 fills the CJ fields, position 1 the Year
 * fields, and every other position the Week fields. With more than three rows, the Week fields
 * hold whichever row was bound last. Row highlighting follows each item's isIscheck flag. A click
 * records the package as the current purchase, moves the flag to that row in activity.packList,
 * and rebinds the whole list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean

import java.math.BigDecimal

class OpenVipPackageListAdapter(private val consumer: OpenVipPackageListConsumer, layoutResId: Int, data: List<PackageListBean.Data>) : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(layoutResId, data) {
    /**
     * Runs on every bind, so the App fields and activity views are rewritten each time a row
     * scrolls into view, not just once; calls on helper are skipped when helper is null.
     */
    override fun convert(helper: BaseViewHolder?, item: PackageListBean.Data?) {
        //标题

        helper?.getView<TextView>(R.id.item_buy_pack_list_title)
        //优惠
        helper?.getView<TextView>(R.id.item_buy_pack_list_youhui)
        //标题文字
        helper?.setText(R.id.item_buy_pack_list_title, item?.name)
        //原价
        helper?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)

        if (helper?.layoutPosition == 0) {
            // A file_limit_num of "0" is shown as unlimited; any other value becomes a per-day
            // count, e.g. "5" becomes "5份/日".
            if ("0" == item?.file_limit_num) {
                App.CJNumber = "无限制"
            } else {
                App.CJNumber = "${item?.file_limit_num}份/日"
            }
            App.CJtitle = item?.name
            App.CJTime = item?.exptime_text
            App.CJSize = item?.file_maxsize
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_cjtitle1).setText(App.CJtitle)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_sup_size1).setText("≤" + App.CJSize + "M")
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_cj_number1).setText(App.CJNumber)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_sup_time1).setText(App.CJTime)
            // A batch_process of "0" shows the week_vip_new_x icon; any other value shows a check
            // icon.
            if ("0" == item?.batch_process) {
                consumer.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.week_vip_new_x))

            } else {
                consumer.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.sup_vip_new_gou))
            }
        } else if (helper?.layoutPosition == 1) {


            if ("0" == item?.file_limit_num) {
                App.YearNumber = "无限制"
            } else {
                App.YearNumber = "${item?.file_limit_num}份/日"
            }
            App.YearTime = item?.exptime_text
            App.YearSize = item?.file_maxsize
            App.Yeartitle = item?.name
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_yeartitle1).setText(App.Yeartitle)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_year_number1).setText(App.YearNumber)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_year_size1).setText("≤" + App.YearSize + "M")
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_year_time1).setText(App.YearTime)
            // Integer.valueOf parses file_maxsize, so for this row it must be a decimal integer
            // string, e.g. "15" gives 15.
            App.HintViplimit = Integer.valueOf(item?.file_maxsize)
            if ("0" == item?.batch_process) {
                consumer.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.week_vip_new_x))
            } else {
                consumer.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.year_vip_new_gou))
            }

        } else {


            // Only the branch for positions 2 and above stores the package price on App.
            App.WeekPrice = item?.money
            if ("0" == item?.file_limit_num) {
                App.WeekNumber = "无限制"
            } else {
                App.WeekNumber = "${item?.file_limit_num}份/日"
            }
            App.WeekSize = item?.file_maxsize
            App.WeekName = item?.name
            App.WeekDay = item?.exptime_text
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_week_size1).setText("≤" + App.WeekSize + "M")
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_week_number1).setText(App.WeekNumber)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_weektitle1).setText(App.WeekName)
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_weekDay1).setText(App.WeekDay)


            if ("0" == item?.batch_process) {
                consumer.activity.findViewById<ImageView>(R.id.week_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.week_vip_new_x))

            } else {
                consumer.activity.findViewById<ImageView>(R.id.week_vip_piliang_icon1).setImageDrawable(ActivityCompat.getDrawable(consumer.activity, R.drawable.year_vip_new_gou))

            }
        }


        //现价
        helper?.setText(R.id.item_buy_pack_list_youhui, item?.money)

        //时间文字
        helper?.setText(R.id.item_buy_pack_list_time, "元/${item?.exptime_text}")
        //角标图片
        val jiaobiao = helper?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)

        //赠送标题

        val zengsong = helper?.getView<LinearLayout>(R.id.item_buy_pack_list_zengsong_layout)

        //背景（布局）
        val layout = helper?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)

        // The corner badge shows only when recommend is exactly "1"; null or any other value hides
        // it.
        if (item?.recommend == "1") {
            jiaobiao?.visibility = View.VISIBLE
        } else {
            jiaobiao?.visibility = View.GONE
        }

        // The !! makes a non-null item a precondition here. The checked row gets the
        // btn_fa991b_bk_5 background and rewrites the activity's shared gift text; unchecked rows
        // only get btn_eee_bk_5.
        when (item?.isIscheck!!) {
            true -> {
                //选中
                layout?.background = ContextCompat.getDrawable(consumer.activity, R.drawable.btn_fa991b_bk_5)
                //有赠送显示布局
                if ((item?.include != null) && (item?.include.isNotEmpty()) &&

                        (!consumer.activity.mApp.appChannel.contains("other"))
                ) {
                    consumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)!!.text = "购买后，会员在小程序、电脑网页端、电脑客户端同时生效~"
                } else {
                    consumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2)!!.visibility = View.GONE
                    if (item!!.name.contains("天会员")) {
                        consumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)!!.text = "每日仅可转换5份文件，文件大小≤15M。"
                    } else {
                        consumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)!!.text = "无"
                    }
                }
            }
            else -> {
                //没选中
                layout?.background = ContextCompat.getDrawable(consumer.activity, R.drawable.btn_eee_bk_5)
            }
        }

        // The listener captures this bind's item and helper, so it acts on the package shown when
        // the row was last bound.
        helper?.itemView?.setOnClickListener {
            consumer.activity.packId = item!!.id
            //选择的套餐价格
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = item?.money
            consumer.activity.modifiy(item!!.name)
            // BigDecimal(String) needs money to be a numeric string such as "68.00"; a null or
            // non-numeric value throws.
            App.payMoney = BigDecimal(item?.money)
            // Assigned on every click, so choosing any id other than "13" clears a flag set by an
            // earlier choice or by the consumer.
            App.isSuperPack = item?.id == "13"
            App.goodsId = item?.id
            App.goodsName = item?.name
            App.goodsNumber = 1
            //预计到期时间
            consumer.activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text =
                    Html.fromHtml("购买至<font color=\"#FA991B\">" + item?.expdate + "</font>")
            // Leaves exactly one flag true: clicking position 2 in a four-item list gives false,
            // false, true, false.
            for ((index, data) in consumer.activity.packList.withIndex()) {

                data.isIscheck = helper?.layoutPosition == index
            }
            // RecyclerView throws IllegalStateException if notifyDataSetChanged runs while it is
            // computing layout. In that case the refresh is handed to PackageListRefreshRunnable,
            // posted on the view so it runs after the current pass.
            if (consumer.activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.isComputingLayout!!) {
                consumer.activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.post(PackageListRefreshRunnable(this))
            } else {
                notifyDataSetChanged()
            }

        }

    }
}
