/*
 * Runnable that calls notifyDataSetChanged on the given adapter when posted to a view.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.chad.library.adapter.base.BaseQuickAdapter

internal class PackageListRefreshRunnable(private val adapter: BaseQuickAdapter<*, *>) : Runnable {

    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
