/*
 * Builds a bottom sheet with two rows through chained addButton calls. It checks that the rows
 * show up as Buttons in llBtns in the order they were added. A tap on the first row must run its
 * action and close the sheet.
 */
package com.quasalix.core.ui.comm

import android.app.Activity
import android.view.View
import android.widget.Button
import com.quasalix.core.R
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import start.Device

class BottomSelectDialogTest : JobTest() {

    @Test
    fun aTappedRowClosesTheSheetAndRunsItsAction() {
        var tapped = ""
        val sheet = BottomSelectDialog(Robolectric.setupActivity(Activity::class.java))
                .addButton("拨打 020-55501234") { tapped = "call" }
                .addButton("取消") { tapped = "cancel" }
        sheet.show()
        Device.step()
        val rows = sheet.findViewById<android.view.ViewGroup>(R.id.llBtns)
        val buttons = (0 until rows.childCount).map { rows.getChildAt(it) }.filterIsInstance<Button>()
        assertEquals(listOf("拨打 020-55501234", "取消"), buttons.map { it.text.toString() })
        buttons[0].performClick()
        // A full second of posted work runs before the action and the dismissal are checked.
        Device.step(1000)
        assertEquals("call", tapped)
        assertFalse(sheet.isShowing)
    }
}
