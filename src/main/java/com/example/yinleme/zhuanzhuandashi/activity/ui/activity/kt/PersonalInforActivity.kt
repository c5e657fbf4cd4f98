/*
 * Shows the profile page by turning intent extras into labelled lines through showSimplePage. The
 * line builder is a companion function, so OrderRecordActivity reuses it with the phone line
 * turned off. Both screens read the same extra keys, so a key renamed here changes both pages.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/**
 * The profile (My tab header): shows what MyFragment hands it, the extras name, phone, isVip,
 * packName, vipTime, vipTimeText and head.
 */
class PersonalInforActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSimplePage(getString(R.string.personal_title), userText(intent, true))
    }

    companion object {
        /**
         * The user lines from the extras MyFragment puts (name, isVip, vipTime, vipTimeText, head,
         * packName, and phone when [withPhone]). vipTimeText may hold HTML.
         */
        fun userText(intent: Intent, withPhone: Boolean): CharSequence {
            val text = SpannableStringBuilder()
            // A missing extra prints as an empty value, so every label line still appears.
            text.append("昵称：").append(intent.getStringExtra("name") ?: "").append("\n")
            if (withPhone) {
                text.append("手机号：").append(intent.getStringExtra("phone") ?: "").append("\n")
            }
            // isVip is compared as text: only the exact string "1" counts as a member, while null,
            // "0" or anything else shows the no answer.
            val isVip = intent.getStringExtra("isVip") == "1"
            text.append("会员：").append(if (isVip) "是" else "否").append("\n")
            text.append("会员套餐：").append(intent.getStringExtra("packName") ?: "").append("\n")
            text.append("会员到期：").append(intent.getStringExtra("vipTime") ?: "").append("\n")
            // vipTimeText is parsed as HTML, so its markup becomes spans rather than raw tags.
            // Returning the SpannableStringBuilder itself keeps those spans for the TextView.
            text.append(Html.fromHtml(intent.getStringExtra("vipTimeText") ?: "")).append("\n")
            // The last line gets no trailing newline.
            text.append("头像：").append(intent.getStringExtra("head") ?: "")
            return text
        }
    }
}
