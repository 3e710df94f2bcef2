/*
 * Sets the message and cancel text on the download dialog through chained setters, then shows it.
 * Progress 42 must appear as "42%" and on the bar. The OK button, which was given no text, stays
 * hidden. Cancel must report 0 to the confirm listener and dismiss the dialog.
 */
package com.quasalix.core.ui.widget

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class DownLoadProgressDialogTest : JobTest() {

    @Test
    fun showsTheProgressAndTheButtonsThatWereGivenText() {
        val dialog = DownLoadProgressDialog(Robolectric.setupActivity(Activity::class.java))
        var answer = -1
        dialog.setMsg("正在下载新版本").setCancelText("后台下载").setOnConfirmListener { answer = it }
        dialog.show()
        dialog.setCurrentProgress(42)
        assertEquals("42%", dialog.findViewById<TextView>(R.id.tvProgress).text.toString())
        assertEquals(42, dialog.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.btnOk).visibility)
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(0, answer)
        assertFalse(dialog.isShowing)
    }
}
