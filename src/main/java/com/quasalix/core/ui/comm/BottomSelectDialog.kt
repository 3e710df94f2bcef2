/*
 * Builds a bottom sheet of buttons that are added one call at a time, each preceded by a divider
 * line sized by R.dimen.px1. Each button dismisses the dialog before running its listener.
 * addButton returns the dialog, so calls can be chained.
 */
package com.quasalix.core.ui.comm

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.quasalix.core.R

class BottomSelectDialog(context: Context) : BottomDialog(context) {

    private val llBtns: LinearLayout

    init{
        // The superclass init has already built containerView, so the layout can be inflated here.
        setContentView(R.layout.comm_bottom_select)
        llBtns = findViewById(R.id.llBtns)
        // Clears any children the layout declares, so only the added buttons appear.
        llBtns.removeAllViews()
    }

    fun addButton(name: String, onClickListener: View.OnClickListener?): BottomSelectDialog {
        // Supplies the default text colour.
        return addButton(name, 0xff333333.toInt(), onClickListener)
    }

    fun addButton(name: String, color: Int, onClickListener: View.OnClickListener?): BottomSelectDialog {
        val line = View(context)
        line.setBackgroundColor(context.resources.getColor(R.color.colorLine))
        line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.px1))
        llBtns.addView(line)

        val button = Button(context)
        button.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.px120))
        button.setBackgroundResource(R.drawable.selector_bg)
        button.text = name
        button.setTextColor(color)
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.px38).toFloat())
        llBtns.addView(button)
        // Dismissal starts before the listener runs; a null listener just closes the dialog.
        button.setOnClickListener { v ->
            dismiss()
            onClickListener?.onClick(v)
        }

        return this
    }


}
