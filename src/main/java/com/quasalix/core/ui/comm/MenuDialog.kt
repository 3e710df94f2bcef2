/*
 * Shows up to six labelled rows in a dialog anchored to the top-right corner, with a marker image
 * on the selected row. Rows list the data in reverse: view row i shows data[size - i - 1].
 * currentSelect holds a row index, and getSelect and setSelect convert between that and a data
 * index. Both dereference data, so setData must come first. A row click records the row, notifies
 * the listener and closes the dialog.
 */
package com.quasalix.core.ui.comm

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.utils.DensityUtil

class MenuDialog(context: Context) : Dialog(context, R.style.TransparentFloatDialogStyle), View.OnClickListener {

    private lateinit var btn6: LinearLayout
    private lateinit var btn5: LinearLayout
    private lateinit var btn4: LinearLayout
    private lateinit var btn3: LinearLayout
    private lateinit var btn2: LinearLayout
    private lateinit var btn1: LinearLayout
    private lateinit var tv1: TextView
    private lateinit var tv2: TextView
    private lateinit var tv3: TextView
    private lateinit var tv4: TextView
    private lateinit var tv5: TextView
    private lateinit var tv6: TextView
    private lateinit var iv1: ImageView
    private lateinit var iv2: ImageView
    private lateinit var iv3: ImageView
    private lateinit var iv4: ImageView
    private lateinit var iv5: ImageView
    private lateinit var iv6: ImageView
    private var data: List<String>? = null

    /**
     * A row index into the arrays below, not a data index; it is -1 until setSelect or a click
     * sets it.
     */
    private var currentSelect = -1
    /**
     * Index i of each array belongs to row i+1 (btn1, tv1 and iv1 sit at 0), which is what
     * onClick's id mapping relies on.
     */
    private val linearLayouts: Array<LinearLayout>
    private val textViews: Array<TextView>
    private val imageViews: Array<ImageView>
    private var onItemClickListener: OnItemClickListener? = null

    init{
        setContentView(R.layout.menu_dialog)
        // Combined with params.y, this offsets the dialog 50dp down from the top edge.
        window!!.setGravity(Gravity.TOP or Gravity.RIGHT)
        val params = window!!.attributes
        params.y = DensityUtil.dip2px(context, 50f)
        window!!.attributes = params

        assignViews()
        linearLayouts = arrayOf(btn1, btn2, btn3, btn4, btn5, btn6)
        textViews = arrayOf(tv1, tv2, tv3, tv4, tv5, tv6)
        imageViews = arrayOf(iv1, iv2, iv3, iv4, iv5, iv6)
    }

    private fun assignViews() {
        btn6 = findViewById(R.id.btn6)
        tv6 = findViewById(R.id.tv6)
        iv6 = findViewById(R.id.iv6)
        btn5 = findViewById(R.id.btn5)
        tv5 = findViewById(R.id.tv5)
        iv5 = findViewById(R.id.iv5)
        btn4 = findViewById(R.id.btn4)
        tv4 = findViewById(R.id.tv4)
        iv4 = findViewById(R.id.iv4)
        btn3 = findViewById(R.id.btn3)
        tv3 = findViewById(R.id.tv3)
        iv3 = findViewById(R.id.iv3)
        btn2 = findViewById(R.id.btn2)
        tv2 = findViewById(R.id.tv2)
        iv2 = findViewById(R.id.iv2)
        btn1 = findViewById(R.id.btn1)
        tv1 = findViewById(R.id.tv1)
        iv1 = findViewById(R.id.iv1)
    }

    fun getSelect(): Int {
        // Maps the row back to a data index; with 3 items and row 2 selected, it returns 3 - 2 - 1
        // = 0.
        return data!!.size - currentSelect - 1
    }

    fun setSelect(currentSelect: Int) {
        // Example: with 3 items, setSelect(0) stores row 2, and the loop shows only iv3, the row
        // displaying data[0].
        this.currentSelect = data!!.size - currentSelect - 1
        val size = data!!.size

        for (i in 0 until size) {
            if (i == data!!.size - currentSelect - 1) {
                imageViews[i].visibility = View.VISIBLE
            } else {
                imageViews[i].visibility = View.INVISIBLE
            }
        }
    }

    fun setData(data: List<String>) {
        this.data = data
        val size = data.size
        for (i in 0 until size) {
            // Only the first data.size rows are made visible and clickable here.
            linearLayouts[i].visibility = View.VISIBLE
            linearLayouts[i].setOnClickListener(this)
            textViews[i].text = data[data.size - i - 1]
        }
    }

    override fun onClick(v: View) {
        // Maps view ids to row indexes 0 to 5 in the arrays' order.
        when (v.id) {
            R.id.btn1 -> currentSelect = 0
            R.id.btn2 -> currentSelect = 1
            R.id.btn3 -> currentSelect = 2
            R.id.btn4 -> currentSelect = 3
            R.id.btn5 -> currentSelect = 4
            R.id.btn6 -> currentSelect = 5
        }
        // The listener takes no argument, so the choice is available only through getSelect.
        if (onItemClickListener != null)
            onItemClickListener!!.onItemClick()
        dismiss()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick()
    }


}
