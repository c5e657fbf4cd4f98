/*
 * Binds each membership package row on the VIP purchase screen and pushes the package's details
 * into the outer activity's tier panels. Which panel a row fills depends on its layout position: 0
 * fills the super panel, 1 the year panel, and any other position the week panel. The same values
 * are also stored in App's static fields. Each bind then derives a per-month price, shows the
 * prices and the recommend badge, and styles the row from `isIscheck`. A click records the package
 * in `outer` and App, marks only that position as checked in `outer.packList`, and rebinds every
 * row, so the panels and highlight are rewritten on each refresh.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.graphics.Paint
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import kotlinx.android.synthetic.main.activity_open_vip.*
import java.math.BigDecimal

/**
 * Holds the concrete `OpenVipActivity` so that binding can write straight into that activity's
 * views and fields; `layoutId` is the row layout.
 */
class PackListAdapter(private val outer: OpenVipActivity, layoutId: Int, data: MutableList<PackageListBean.Data>?)
    : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(layoutId, data) {
    /**
     * Called by BaseQuickAdapter for every row bind; `holder` and `item` are nullable, so most
     * writes go through safe calls.
     */
    override fun convert(holder: BaseViewHolder?, item: PackageListBean.Data?) {
        holder?.setText(R.id.item_buy_pack_list_title2, item?.name)
        var tv_line: TextView? = holder?.getView(R.id.item_buy_pack_list_yuanjia2)
        // Assigning `flags` replaces the paint's flags with the strike-through flag alone, so the
        // market price is drawn crossed out.
        tv_line?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // The first row is taken as the super tier. Its details go into the header panel and App,
        // not only into the row.
        if (holder != null && holder.layoutPosition == 0) {
            //超级
            if ("0" == item?.file_limit_num) {
                App.CJNumber = "无限制"
            } else {
                    App.CJNumber = item?.file_limit_num.toString() +"份/日"
            }
            App.CJTime = item?.exptime_text
            App.CJSize = item?.file_maxsize
            App.CJtitle = item?.name
            outer.activity_open_vip_cjtitle.text = App.CJtitle
            outer.activity_open_vip_cj_number.text = App.CJNumber
            outer.activity_open_vip_cj_year.text = App.CJTime
            // A `file_maxsize` of "15" shows as "≤15M".
            outer.activity_open_vip_sup_size.text = "≤" + App.CJSize + "M"
            // Only the exact string "0" gives the cross icon. Any other value, including a null
            // item, gives the super-tier check icon; the same rule applies to the two flags below.
            if ("0" == item?.batch_process) {
                outer.cj_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.cj_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.sup_vip_new_gou))
            }
            if ("0" == item?.have_watermark) {
                outer.cj_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.cj_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.sup_vip_new_gou))
            }
            if ("0" == item?.table_merge) {
                outer.cj_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.cj_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.sup_vip_new_gou))
            }
        } else if (holder != null && holder.layoutPosition == 1) {
            //年级的

            if ("0" == item?.file_limit_num) {
                App.YearNumber = "无限制"
            } else {
                    App.YearNumber = item?.file_limit_num.toString() +"份/日"
            }
            App.Yeartitle = item?.name
            App.YearTime = item?.exptime_text
            App.YearSize = item?.file_maxsize
            outer.activity_open_vip_yeartitle.text = App.Yeartitle
            outer.activity_open_vip_year_number.text = App.YearNumber
            outer.activity_open_vip_year_size.text = "≤" + App.YearSize + "M"
            outer.activity_open_vip_niandu.text = App.YearTime
            // `HintViplimit` is set only from the position-1 row, via `Integer.valueOf` on
            // `file_maxsize`.
            App.HintViplimit = Integer.valueOf(item?.file_maxsize)
            if ("0" == item?.batch_process) {
                outer.year_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                // The year and week panels both use the year-tier check drawable; only the super
                // panel uses its own.
                outer.year_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
            if ("0" == item?.have_watermark) {
                outer.year_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.year_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
            if ("0" == item?.table_merge) {
                outer.year_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.year_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
        } else {
            //周级的
            App.WeekPrice = item?.money
            App.WeekNumber = if ("0" == item?.file_limit_num) {
                "无限制"
            } else {
                    item?.file_limit_num.toString() +"份/日"
            }
            App.WeekSize = item?.file_maxsize
            App.WeekName = item?.name
            App.WeekDay = item?.exptime_text
            outer.activity_open_vip_week_size.text = "≤" + App.WeekSize + "M"
            outer.activity_open_vip_cj_week.text = App.WeekDay
            outer.activity_open_vip_week_number.text = App.WeekNumber
            outer.activity_open_vip_weektitle.text = App.WeekName
            if ("0" == item?.batch_process) {
                outer.week_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.week_vip_piliang_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
            if ("0" == item?.have_watermark) {
                outer.week_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.week_vip_shuiyin_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
            if ("0" == item?.table_merge) {
                outer.week_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.week_vip_new_x))
            } else {
                outer.week_vip_hebing_icon.setImageDrawable(ActivityCompat.getDrawable(outer, R.drawable.year_vip_new_gou))
            }
        }
        // Stays null when the period text has none of 月, 半年 or 年, and the monthly field and its
        // unit then stay empty.
        var tmp: BigDecimal? = null
        // Cleared first so that a recycled holder does not keep "/月" from an earlier item when
        // none of the branches below match.
        holder?.setText(R.id.item_buy_pack_list_time2, "")
        // The order of checks matters: "半年" contains "年", so it must be tested before the
        // plain-year branch. Otherwise "半年" would take the year path, where `takeWhile` yields ""
        // and then "1", giving money / 12 instead of / 6. The `!!` requires `item` and
        // `exptime_text` to be non-null.
        if (item?.exptime_text?.contains("月")!!) {
            // `money` must be a plain decimal string, or the BigDecimal constructor throws
            // NumberFormatException.
            val money = BigDecimal(item?.money)
            // The leading digits of the period text are the month count (none means 1). For
            // example, "3个月" with money "30" gives 30 / 3 = 10.00.
            val months = BigDecimal(item?.exptime_text?.takeWhile { it.isDigit() }?.ifEmpty { "1" })
            // the product is discarded; the price is divided by the month count only
            months.multiply(BigDecimal(3))
            // Rounded to two places, half up: "100" over "3个月" gives 33.33.
            tmp = money.divide(months, 2, BigDecimal.ROUND_HALF_UP)
            if (holder != null) {
                holder.setText(R.id.item_buy_pack_list_time2, "/月")
            }
        } else if (item?.exptime_text?.contains("半年")!!) {
            // A half year counts as 6 months, so "60" gives 10.00.
            tmp = BigDecimal(item?.money).divide(BigDecimal(6), 2, BigDecimal.ROUND_HALF_UP)
            if (holder != null) {
                holder.setText(R.id.item_buy_pack_list_time2, "/月")
            }
        } else if (item?.exptime_text?.contains("年")!!) {
            // The leading digits of the text are the year count (none means 1), times 12 months.
            // For example, "1年" with money "120" gives 120 / 12 = 10.00.
            tmp = BigDecimal(item?.money).divide(BigDecimal(item?.exptime_text?.takeWhile { it.isDigit() }?.ifEmpty { "1" }).multiply(
                BigDecimal(12)), 2, BigDecimal.ROUND_HALF_UP)
            if (holder != null) {
                holder.setText(R.id.item_buy_pack_list_time2, "/月")
            }
        }

        if (holder != null) {
            // Left empty when the period text matched none of the branches above.
            holder.setText(R.id.item_buy_pack_list_youhui2, tmp?.toString() ?: "")
        }
        if (holder != null) {
            // The sale price is shown as the raw string from the package.
            holder.setText(R.id.item_buy_pack_list_money2, item?.money)
        }
        if (holder != null) {
            holder.setText(R.id.item_buy_pack_list_yuanjia2, "￥" + item?.market_price)
        }

        val imageView = if (holder != null) {
            holder.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao2)
        } else {
            null
        }
        val itemLayout = if (holder != null) {
            holder.getView<RelativeLayout>(R.id.item_buy_pack_list_layout2)
        } else {
            null
        }

        // Only `recommend` "1" shows the corner badge. Others set GONE so that a recycled view
        // does not keep a badge.
        if ("1" == item?.recommend) {
            imageView?.visibility = View.VISIBLE
        } else {
            imageView?.visibility = View.GONE
        }

        // `isIscheck` is set by the click loop below; the `!!` requires `item` to be non-null.
        if (item?.isIscheck!!) {
            itemLayout?.background = ContextCompat.getDrawable(outer, R.drawable.btn_d18e35_bk2_5)
            holder?.getView<TextView>(R.id.item_buy_pack_list_title2)?.setTextColor(Color.parseColor("#4B4338"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit2)?.setTextColor(Color.parseColor("#94601A"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui2)?.setTextColor(Color.parseColor("#94601A"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_time2)?.setTextColor(Color.parseColor("#333333"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia2)?.setTextColor(Color.parseColor("#333333"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_money2)?.setTextColor(Color.parseColor("#4B4338"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_unit2)?.setTextColor(Color.parseColor("#4B4338"))
            holder?.getView<View>(R.id.item_buy_pack_list_view)?.setBackgroundColor(Color.parseColor("#CFC9C1"))
            // A package that has included items, on a channel whose name lacks "other", shows the
            // multi-platform note. Otherwise the second note view is hidden and the text depends
            // on the package name.
            if ((item?.include?.size ?: 0) > 0 && !outer.mApp.appChannel.contains("other")) {
                outer.activity_open_vip_rv_zengsong.text = "购买后，会员在小程序、电脑网页端、电脑客户端同时生效~"
            } else {
                outer.activity_open_vip_rv_zengsong2.visibility = View.GONE
                // Names containing "天会员" get the daily-limit text; every other name gets "无".
                if (item?.name!!.contains("天会员")) {
                    outer.activity_open_vip_rv_zengsong.text = "每日仅可转换5份文件，文件大小≤15M。"
                } else {
                    outer.activity_open_vip_rv_zengsong.text = "无"
                }
            }
        } else {
            // Unselected rows use grey text and a bordered background; the divider colour is the
            // same in both states.
            itemLayout?.background = ContextCompat.getDrawable(outer, R.drawable.bg_ddd_fff_bk_5)
            holder?.getView<TextView>(R.id.item_buy_pack_list_title2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui_unit2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_youhui2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_time2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_money2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<TextView>(R.id.item_buy_pack_list_unit2)?.setTextColor(Color.parseColor("#666666"))
            holder?.getView<View>(R.id.item_buy_pack_list_view)?.setBackgroundColor(Color.parseColor("#CFC9C1"))
        }

        // A new listener is set on every bind and replaces the previous one. It captures this
        // bind's `item` and `holder`.
        holder?.itemView?.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                // `id` must be non-null here; it becomes the activity's selected package.
                outer.packId = item?.id!!
                outer.activity_open_vip_buy_allmoney.text = item?.money
                outer.modifiy(item?.name!!)
                // `money` is parsed again for the payment amount, so it must also be a valid
                // decimal string at click time.
                App.payMoney = BigDecimal(item?.money)
                App.isSuperPack = "13" == item?.id
                App.goodsId = item?.id
                App.goodsName = item?.name
                App.goodsNumber = 1
                // `Html.fromHtml` renders the font tag, colouring the expiry date inside the "购买至"
                // text.
                outer.activity_open_vip_buy_alltime.text = Html.fromHtml("购买至<font color=\"#FA991B\">" + item?.expdate + "</font>")
                // `holder.layoutPosition` is read at click time, so the row's current position is
                // used. Every entry is reset, so at most one stays checked.
                for ((i, j) in outer.packList.withIndex()) {
                    if (null != holder) {
                        j.isIscheck = i == holder.layoutPosition
                    } else {
                        j.isIscheck = false
                    }
                }
                // refreshing while the list is laying out is not allowed, so defer it
                if (outer.activity_open_vip_rv?.isComputingLayout!!) {
                    // `post` queues the refresh until the current layout pass ends.
                    // `notifyDataSetChanged` then rebinds all rows, which rewrites the tier panels
                    // and the highlight.
                    outer.activity_open_vip_rv?.post(Runnable { notifyDataSetChanged() })
                } else {
                    notifyDataSetChanged()
                }
            }

        })
    }

}
