/*
 * Drives the secure keyboard widget by clicking its on-screen keys under Robolectric. The board is
 * first bound with init to a plain text field and then to a numeric one. It checks that the field
 * only ever shows bullets, while the finish listener gets the same value as board.password. That
 * value never holds the typed characters, and it changes when the input changes. The helper views
 * flattens the view tree so keys can be found by label, or by whether they carry a long-click
 * listener.
 */
package com.dravevik.slpaykeyboard

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class DRAVEVIKKeyBoardTest : JobTest() {

    @Test
    fun typedPasswordOnlyShowsBulletsAndGoesToTheListenerEncrypted() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val edit = EditText(activity)
        val pin = EditText(activity)
        pin.inputType = InputType.TYPE_CLASS_NUMBER
        val board = DRAVEVIKKeyBoard(activity)
        activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(edit); addView(pin); addView(board) })
        var handed: String? = null
        board.init("13800138000", edit)
        board.setInputFinishListener { handed = it }
        edit.requestFocus()

        // The key list is rebuilt on each call because the "123" and "abc" keys swap which buttons
        // are shown.
        fun keys() = views(board).filter { it.isShown }
        fun key(text: String) = keys().filterIsInstance<Button>().first { it.text.toString() == text }.performClick()
        // Of the two image keys, only delete has a long-click listener, so this picks shift; its
        // bitmap is kept to prove the toggle changes the icon.
        val shift = keys().filterIsInstance<ImageButton>().first { !it.hasOnLongClickListeners() }
        val offImage = (shift.drawable as BitmapDrawable).bitmap
        key("a")
        shift.performClick()
        assertFalse((shift.drawable as BitmapDrawable).bitmap.sameAs(offImage))
        key("B")
        key("123")
        key("7")
        key("#")
        key("abc")
        key("空格")
        // Five characters went in (a, B, 7, #, space); the layout switches "123" and "abc" add
        // nothing, so there are five bullets.
        assertEquals("•••••", edit.text.toString())
        keys().filterIsInstance<ImageButton>().first { it.hasOnLongClickListeners() }.performClick()
        // A single click on delete removes one character, so five bullets become four.
        assertEquals("••••", edit.text.toString())
        key("完成")
        assertNotNull(handed)
        assertEquals(board.password, handed)
        // The handed value is not the plain text "aB7#" that remains after the delete.
        assertFalse(handed!!.contains("aB7#"))
        val first = handed
        // A long click on delete clears the whole field.
        keys().filterIsInstance<ImageButton>().first { it.hasOnLongClickListeners() }.performLongClick()
        assertEquals("", edit.text.toString())
        key("X")
        key("完成")
        assertEquals("•", edit.text.toString())
        assertNotEquals(first, handed)

        board.init("13800138000", pin)
        pin.requestFocus()
        // For a field of TYPE_CLASS_NUMBER the board offers no "123" switch key, only digits.
        assertTrue(keys().filterIsInstance<Button>().none { it.text.toString() == "123" })
        key("4")
        key("2")
        assertEquals("••", pin.text.toString())
    }

    /**
     * Walks depth-first and lists each group before its children, so the root board itself is
     * included.
     */
    private fun views(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)
}
