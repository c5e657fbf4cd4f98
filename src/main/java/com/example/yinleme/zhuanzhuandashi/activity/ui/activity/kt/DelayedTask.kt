/*
 * The isFinishing check keeps a closed batch screen from going on when this runs late.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Runs after a finished row: goes on with the next waiting file, or to the result when none waits.
 */
class DelayedTask(private val activity: PiLiangActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) {
            activity.getGoToFile()
        }
    }
}
