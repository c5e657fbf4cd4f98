/*
 * Compares two file entries only on createtime, with no tie-break on other fields.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

// Sorts files by creation time, newest first
class TimeSortComparator : Comparator<FilesListBean.Data.mData?> {
    override fun compare(x: FilesListBean.Data.mData?, y: FilesListBean.Data.mData?): Int {
        // A null entry throws instead of sorting to either end.
        var x1:Long=x?.createtime ?: throw NullPointerException()
        var y1:Long=y?.createtime ?: throw NullPointerException()
        // Reversed order: x=100 and y=200 returns 1, placing the older x after y.
        if (x1 < y1) {
            return 1
        }
        return if (x1 > y1) {
            -1
        } else {
            0
        }
    }
				
}
