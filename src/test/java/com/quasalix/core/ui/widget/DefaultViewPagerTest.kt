/*
 * Builds the pager the way inflation would: the pages are added as children, then onFinishInflate
 * is invoked by reflection so they become its pages. It checks that GetData returns those children
 * in order. Titles are given for the first pages only, with null past the end. A left swipe turns
 * the page only while setScrollable is true.
 */
package com.quasalix.core.ui.widget

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import start.Device

class DefaultViewPagerTest : JobTest() {

    @Test
    fun pagesAreItsChildrenWithTitlesAndSwipingCanBeLocked() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val pager = DefaultViewPager(activity)
        val pages = listOf("第一页", "第二页", "第三页").map { TextView(activity).apply { text = it } }
        pages.forEach { pager.addView(it) }
        // What the layout inflater does once the XML children are in.
        DefaultViewPager::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(pager)
        pager.setPagerTitles(arrayOf("全部", "进行中"))
        activity.setContentView(pager)
        Device.step()
        assertEquals(pages, pager.GetData())
        // Two titles for three pages, so index 2 has no title and gets null.
        assertEquals(listOf("全部", "进行中", null), (0..2).map { pager.adapter!!.getPageTitle(it) })
        // The page laid out at left 0 is the one in view, and it must be the first child.
        assertEquals(pages[0], (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == 0 })

        fun swipe() {
            val t = SystemClock.uptimeMillis()
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250f, 200f, 0))
            // The finger moves from 250 to 125 in five steps of 25 px and lifts at 100: a 150 px
            // left drag in 100 ms.
            for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, 250f - 25f * i, 200f, 0))
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 200f, 0))
            Device.step(500)
        }
        pager.setScrollable(false)
        swipe()
        // Locked, the same drag leaves the pager on page 0.
        assertEquals(0, pager.currentItem)
        pager.setScrollable(true)
        swipe()
        assertEquals(1, pager.currentItem)
    }
}
