/*
 * Binds each membership package row in a RecyclerView and copies that package's details into the
 * host activity's comparison panel and into static fields on App. convert picks the panel column
 * by layout position: position 0 fills the cj_ views, position 1 the year_ views, and every later
 * position the week_ views. Each row's highlighted look comes from item.isIscheck. A click writes
 * the chosen package into the activity and App payment fields, then sets isIscheck across the
 * activity's packList so that only the clicked index is true. It then refreshes the list,
 * deferring through PackageListRefreshRunnable when the RecyclerView is computing layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.graphics.Typeface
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

/**
 * `$outer` supplies the activity whose views, packList, packId and modifiy method this adapter
 * uses; data is the list the base adapter binds.
 */
class PackageListAdapter(private val `$outer`: OpenVipPackageListConsumer, layoutResId: Int, data: MutableList<PackageListBean.Data>) : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder?, item: PackageListBean.Data?) {
        holder?.setText(R.id.item_buy_pack_list_title, item?.name)
        holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)?.paint?.typeface = Typeface.DEFAULT_BOLD
        holder?.getView<TextView>(R.id.item_buy_pack_list_title)?.paint?.typeface = Typeface.DEFAULT_BOLD
        val itemNewPrice = holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)

        // Position 0 fills the first column; a file_limit_num of "0" shows as unlimited, and any
        // other value gets a per-day suffix, e.g. "5" becomes "5份/日".
        if (holder != null && holder.layoutPosition == 0) {
            if ("0" == (item?.file_limit_num)) {
                App.CJNumber = "无限制"
            } else {
                App.CJNumber = "${item?.file_limit_num}份/日"
            }
            App.CJTime = item?.exptime_text
            App.CJSize = item?.file_maxsize
            App.CJtitle = item?.name
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_cjtitle).text = App.CJtitle
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_cj_number).text = App.CJNumber
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_cj_year).text = App.CJTime
            // Size is shown with a ≤ prefix and M suffix, e.g. file_maxsize "20" gives "≤20M".
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_sup_size).text = "≤${App.CJSize}M"
            // For batch_process, have_watermark and table_merge, exactly "0" shows the cross
            // drawable; any other value, including null, shows the tick.
            if ("0" == (item?.batch_process)) {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.sup_vip_new_gou))
            }
            if ("0" == (item?.have_watermark)) {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.sup_vip_new_gou))
            }
            if ("0" == (item?.table_merge)) {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.cj_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.sup_vip_new_gou))
            }

        } else if (holder != null && holder.layoutPosition == 1) {
            // Position 1 fills the year column the same way, but its ticks use year_vip_new_gou
            // instead of sup_vip_new_gou.
            if ("0" == item?.file_limit_num) {
                App.YearNumber = "无限制"
            } else {
                App.YearNumber = "${item?.file_limit_num}份/日"
            }
            App.Yeartitle = item?.name
            App.YearTime = item?.exptime_text
            App.YearSize = item?.file_maxsize
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_yeartitle).text = App.Yeartitle
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_year_number).text = App.YearNumber
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_year_size).text = "≤${App.YearSize}M"
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_niandu).text = App.YearTime
            // Integer.valueOf needs file_maxsize to be a decimal integer string; null or other
            // text throws NumberFormatException while binding this row.
            App.HintViplimit = Integer.valueOf(item?.file_maxsize)
            if ("0" == (item?.batch_process)) {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }
            if ("0" == (item?.have_watermark)) {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }
            if ("0" == (item?.table_merge)) {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.year_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }

        } else {
            // Every position from 2 onward writes the same week views and App fields, so with more
            // than three rows the last one bound decides what they show; only this branch stores a
            // price.
            App.WeekPrice = (item?.money)
            if ("0" == item?.file_limit_num) {
                App.WeekNumber = "无限制"
            } else {
                App.WeekNumber = "${item?.file_limit_num}份/日"
            }
            App.WeekSize = item?.file_maxsize
            App.WeekName = item?.name
            App.WeekDay = item?.exptime_text
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_week_size).text = "≤${App.WeekSize}M"
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_cj_week).text = App.WeekDay
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_week_number).text = App.WeekNumber
            `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_weektitle).text = App.WeekName
            if ("0" == (item?.batch_process)) {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_piliang_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }
            if ("0" == (item?.have_watermark)) {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_shuiyin_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }
            if ("0" == (item?.table_merge)) {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.week_vip_new_x))
            } else {
                `$outer`.activity.findViewById<ImageView>(R.id.week_vip_hebing_icon).setImageDrawable(ActivityCompat.getDrawable(`$outer`.activity, R.drawable.year_vip_new_gou))
            }
        }
        // money is shown as given; the time label is "元/" plus exptime_text, e.g. "年" gives "元/年".
        holder?.setText(R.id.item_buy_pack_list_youhui, item?.money)
        holder?.setText(R.id.item_buy_pack_list_time, "元/" + item?.exptime_text)

        val jiaobiao = holder?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
        val zengsong = holder?.getView<LinearLayout>(R.id.item_buy_pack_list_zengsong_layout)
        val rlayout = holder?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)
        val title = holder?.getView<TextView>(R.id.item_buy_pack_list_title)
        val unit = holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit)
        val youhui = holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)
        val time = holder?.getView<TextView>(R.id.item_buy_pack_list_time)
        val yuanjia = holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia_text)

        // Only a recommend value of exactly "1" shows the corner badge; every other value hides
        // it, so a recycled holder does not keep the badge from an earlier row.
        if ("1" == item?.recommend) {
            //如果为1说明推荐
            jiaobiao?.visibility = View.VISIBLE
        } else {
            jiaobiao?.visibility = View.GONE
        }

        // item and isIscheck must both be non-null here, because the !! throws
        // NullPointerException otherwise.
        if (item?.isIscheck!!) {
            rlayout?.background = ContextCompat.getDrawable(`$outer`.activity, R.drawable.btn_3c76f8_bk2_5)
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)?.setTextColor(Color.parseColor("#374ED4"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit)?.setTextColor(Color.parseColor("#374ED4"))
            // For a selected package with a non-empty include list, on a channel whose name lacks
            // "other", the note shows the multi-platform message. Otherwise the second note is
            // hidden and the first note explains the package's limits.
            if (item?.include?.isNotEmpty() == true && !`$outer`.activity.mApp.appChannel.contains("other")) {
                //找到控件
                val activity_open_vip_rv_zengsong = `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong)
                activity_open_vip_rv_zengsong.text = "购买后，会员在小程序、电脑网页端、电脑客户端同时生效~"
            } else {
                `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2).visibility = View.GONE
                // name must be non-null; names containing "天会员" get the daily limit text, all
                // others "无".
                if (item?.name!!.contains("天会员")) {
                    `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong).text = "每日仅可转换5份文件，文件大小≤15M。"
                } else {
                    `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong).text = "无"
                }
            }

        } else {
            // Unselected rows restore the grey background and dark price colours, which recycled
            // holders need after being shown as selected.
            rlayout?.background = ContextCompat.getDrawable(`$outer`.activity, R.drawable.btn_eee_f4f4f4_bk_5)
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui)?.setTextColor(Color.parseColor("#333333"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit)?.setTextColor(Color.parseColor("#333333"))
        }

        // The listener captures this item and holder, so the click acts on the row as it was last
        // bound.
        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // id must be non-null; packId records which package a later purchase uses.
                `$outer`.activity.packId = item?.id!!
                `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = item?.money// 更新下方的价格信息

                `$outer`.activity.modifiy(item?.name!!)
                // BigDecimal(String) needs a numeric money string, e.g. "19.9" parses, while null
                // or "" throws.
                App.payMoney = BigDecimal(item?.money)
                //支付

                App.isSuperPack = ("13" == item?.id)
                // goodsId, goodsName and the fixed quantity of 1 describe the order for payment.
                App.goodsId = item?.id
                App.goodsName = item?.name
                App.goodsNumber = 1
                // expdate is wrapped in a font tag so that Html.fromHtml renders it in orange.
                var formatStr = "购买至<font color=\"#FA991B\">${item?.expdate}</font>"
                `$outer`.activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = Html.fromHtml(formatStr)

                //更新选中状态
                for ((i, data) in `$outer`.activity.packList.withIndex()) {
                    // The clicked holder's layoutPosition is compared with each index, e.g.
                    // clicking position 2 in a three-item list gives false, false, true.
                    data.isIscheck = holder?.layoutPosition == i
                }
                // RecyclerView throws IllegalStateException if notified while computing layout, so
                // in that case the refresh is posted to run afterwards; the !! requires the
                // RecyclerView to be found.
                if (`$outer`.activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.isComputingLayout!!) {
                    `$outer`.activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.post(PackageListRefreshRunnable(this@PackageListAdapter))
                } else {
                    notifyDataSetChanged()
                }
            }
        })
    }
}
