/*
 * Opens the image viewer at the second of three URLs with deletion allowed. It swipes the pager
 * with synthetic touch events and checks the "n/total" counter and the toasts shown at either end.
 * It then deletes the current image through the action bar item and presses back. The result must
 * be RESULT_OK with the deleted URLs under KEY_IMAGE_DELETEURLS. The helper watch advances the
 * clock in 100 ms steps and draws the window after each step, so the pager's scroll can run its
 * course.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.driver.AppConfig
import com.quasalix.driver.JobTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Device

class ImageViewerActivityTest : JobTest() {

    @Test
    fun swipesCountsAndHandsBackTheDeletedImages() {
        val urls = arrayOf(1001, 1002, 1101).map { AppConfig.getInstance().APIHOST + "uploads/ad_$it.png" }.toTypedArray()
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity::class.java)
                .putExtra(ImageViewerActivity.KEY_IMAGE_URL_ARRARY, urls)
                .putExtra(ImageViewerActivity.KEY_IMAGE_POSITION, 1)
                .putExtra(ImageViewerActivity.KEY_IMAGE_CANDELETE, true)
        val viewer = Device.launch(ImageViewerActivity::class.java, intent)
        Device.step()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        val count = viewer.findViewById<TextView>(R.id.tvCount)
        // The position extra is zero-based, so 1 shows as "2/3".
        assertEquals("2/3", count.text.toString())

        val screen = viewer.window.decorView
        // An offscreen bitmap the size of the window, only used as a target for draw.
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // The screen shows a frame every 100 ms while the clock runs.
        fun watch(ms: Int) = repeat(ms / 100) { Device.step(100); screen.draw(canvas) }
        fun swipe(dx: Float) {
            val t = SystemClock.uptimeMillis()
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
            // Each move is 20 ms apart at x = 200 + dx·i/6. For dx = -150 that is 175, 150, 125,
            // 100, 75, and the finger lifts at 50 after 100 ms.
            for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, 200f + dx * i / 6, 300f, 0))
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f + dx, 300f, 0))
            watch(800)
        }
        swipe(-150f)
        assertEquals(2 to "3/3", pager.currentItem to count.text.toString())
        swipe(-150f)
        // A left swipe on the last page stays there and shows a toast instead.
        assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast())
        // Jumps straight to the first page; the following watch lets the move and the counter
        // update finish.
        pager.currentItem = 0
        watch(800)
        assertEquals("1/3", count.text.toString())
        swipe(150f)
        assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast())

        // Deleting the image at index 0 leaves two, so the counter reads "1/2".
        clickMenu(viewer, "删除")
        assertEquals("1/2", count.text.toString())
        viewer.onBackPressed()
        val result = shadowOf(viewer)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertArrayEquals(arrayOf(urls[0]), result.resultIntent.getStringArrayExtra(ImageViewerActivity.KEY_IMAGE_DELETEURLS))
    }

    /** Taps the action bar item titled [title]. */
    private fun clickMenu(activity: Activity, title: String) {
        val found = ArrayList<View>()
        // Both visible text and content description are matched, and the first view found is
        // clicked.
        activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.first().performClick()
        Device.step()
    }
}
