/*
 * Opens MainActivity under Robolectric and checks that exactly one of its three tab fragments is
 * visible at a time: home first, then files and then my after their radio buttons are clicked.
 */
package com.example.yinleme.zhuanzhuandashi

import android.os.Looper
import android.widget.RadioButton
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnHomeAndEachTabShowsItsFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fragment transactions are posted to the main looper, so it is idled after setup and
        // after each click before visibility is read; without that the previous tab could still
        // show.
        shadowOf(Looper.getMainLooper()).idle()
        // Each fragment is read once and kept, so every later check is made on these same
        // instances as the tabs hide and show them.
        val home = activity.homeFragment!!
        val files = activity.filesFragment!!
        val my = activity.myFragment!!
        assertTrue(home.isVisible)
        assertFalse(files.isVisible || my.isVisible)

        activity.findViewById<RadioButton>(R.id.main_tab_files).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(files.isVisible)
        assertFalse(home.isVisible || my.isVisible)

        activity.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(my.isVisible)
        assertFalse(home.isVisible || files.isVisible)
    }
}
