/*
 * Gives the menu dialog three entries and selects index 0. The labels must appear in reverse order
 * across tv1 to tv3, with the mark on iv3, the row that holds entry 0. A tap on btn1, the row that
 * shows entry 2, must report selection 2 to the listener and dismiss the dialog.
 */
package com.quasalix.core.ui.comm

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class MenuDialogTest : JobTest() {

    @Test
    fun showsTheChoiceMarkedAndReportsThePickedEntry() {
        val menu = MenuDialog(Robolectric.setupActivity(Activity::class.java))
        menu.setData(listOf("全部", "待装货", "运输中"))
        menu.setSelect(0)
        assertEquals(0, menu.getSelect())
        // setData fills the rows back to front: tv1 holds the last entry and tv3 the first.
        assertEquals(listOf("运输中", "待装货", "全部"), listOf(R.id.tv1, R.id.tv2, R.id.tv3).map { menu.findViewById<TextView>(it).text.toString() })
        assertEquals(View.VISIBLE, menu.findViewById<ImageView>(R.id.iv3).visibility)
        var picked = -1
        menu.setOnItemClickListener(object : MenuDialog.OnItemClickListener {
            // The listener takes no argument, so the picked index is read back through getSelect.
            override fun onItemClick() { picked = menu.getSelect() }
        })
        menu.show()
        menu.findViewById<View>(R.id.btn1).performClick()
        assertEquals(2, picked)
        assertFalse(menu.isShowing)
    }
}
