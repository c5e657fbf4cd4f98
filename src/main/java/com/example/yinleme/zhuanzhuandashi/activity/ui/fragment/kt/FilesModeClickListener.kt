/*
 * Switches the files screen between a linear list and a grid on each click of the mode button,
 * keeping the fragment's moshi flag, mode icon, RecyclerView padding, layout manager, item
 * decoration and adapter in step. All the state it changes lives on FilesFragment, while the two
 * layout managers come in through the constructor and are reused on every toggle. A channel and
 * login check picks which pair of adapters is built, and each toggle builds a new adapter over the
 * fragment's fileList. The fragment's view and activity must be attached when a click arrives,
 * since both are dereferenced with !!.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils

/**
 * Holds no mode of its own; moshi on the fragment is the only record of which layout is showing.
 */
class FilesModeClickListener(
        private val filesFragment:FilesFragment,
        private val gridLayoutManager:GridLayoutManager,
        private val linearLayoutManager:LinearLayoutManager
) : View.OnClickListener {
    /**
     * Exposes the fragment to code that holds only this listener, such as the grid adapters, which
     * are built with the listener instead of the fragment.
     */
    val fragment: FilesFragment get() = filesFragment

    // Toggles the file list between list mode (moshi 1) and grid mode (moshi 2)
    override fun onClick(view: View?) {
        // The icon-only adapters are used only for a TouFang channel with isVip "0", an empty token
        // and a channel name without "搜狗"; every other case takes the thumbnail adapters.
        if (AdUtils.isTouFangChannel(filesFragment.mainActivity)&& App.isVip=="0" && filesFragment.mApp.getToken().isEmpty() && !App.getApp().getAppChannel().contains("搜狗")) {
            // Any moshi other than 1 falls to the else branch, so a value of 0 also ends in list
            // mode with moshi set to 1.
            if (filesFragment.moshi == 1) {
                filesFragment.moshi = 2
                filesFragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ActivityCompat.getDrawable(filesFragment.activity!!.applicationContext, R.drawable.fragment_files_moshi2))
                // Grid mode adds 14dp side padding and 7dp bottom padding; dp2px scales by screen
                // density, so at density 3 the sides become 42px.
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(ConvertUtils.dp2px(14f), 0, ConvertUtils.dp2px(14f), ConvertUtils.dp2px(7f))
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setLayoutManager(gridLayoutManager)
                // The old decoration is removed before the new one is added so only one spacing
                // rule stays attached; without the removal, spacing would stack on every toggle.
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(filesFragment.itemDecoration1)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(filesFragment.itemDecoration2)
                // Stored on the fragment before setAdapter so mAdapter names the adapter the
                // RecyclerView is showing.
                filesFragment.mAdapter = FilesIconGridAdapter(this, R.layout.item_files_list2, filesFragment.fileList)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setAdapter(filesFragment.mAdapter)
            } else {
                filesFragment.moshi = 1
                filesFragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ContextCompat.getDrawable(filesFragment.activity!!.applicationContext, R.drawable.files_moshi))
                // Clears the grid padding so list rows span the full width.
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(0, 0, 0, 0)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setLayoutManager(linearLayoutManager)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(filesFragment.itemDecoration2)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(filesFragment.itemDecoration1)
                // List adapters receive the fragment itself, unlike the grid adapters, which
                // receive this listener.
                filesFragment.mAdapter = FilesIconListAdapter(filesFragment, R.layout.item_files_list1, filesFragment.fileList)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setAdapter(filesFragment.mAdapter)
            }
        } else {
            // Same toggle as above, but with the thumbnail adapters.
            if (filesFragment.moshi == 1) {
                filesFragment.moshi = 2
                filesFragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ActivityCompat.getDrawable(filesFragment.activity!!.applicationContext, R.drawable.fragment_files_moshi2))
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(ConvertUtils.dp2px(14f), 0, ConvertUtils.dp2px(14f), ConvertUtils.dp2px(7f))
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setLayoutManager(gridLayoutManager)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(filesFragment.itemDecoration1)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(filesFragment.itemDecoration2)
                filesFragment.mAdapter = FilesThumbnailGridAdapter(this, R.layout.item_files_list2, filesFragment.fileList)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setAdapter(filesFragment.mAdapter)
            } else {
                filesFragment.moshi = 1
                filesFragment.view!!.findViewById<ImageView>(R.id.fragment_files_moshi).setImageDrawable(ContextCompat.getDrawable(filesFragment.activity!!.applicationContext, R.drawable.files_moshi))
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(0, 0, 0, 0)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setLayoutManager(linearLayoutManager)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(filesFragment.itemDecoration2)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(filesFragment.itemDecoration1)
                filesFragment.mAdapter = FilesThumbnailListAdapter(filesFragment, R.layout.item_files_list1, filesFragment.fileList)
                filesFragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).setAdapter(filesFragment.mAdapter)
            }
        }
    }
				
}
