/*
 * Shows a styled dialog with a message, an optional icon and two buttons, and its setters return
 * the dialog so calls can be chained before show(). Each button reports a result code to the
 * listener, 0 for cancel and 1 for ok, and then dismisses the dialog. The views are bound once in
 * init, right after the layout is set, so the setters can be used as soon as the constructor
 * returns.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.R

class ConfirmDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private lateinit var tvTitle: TextView

    private lateinit var tvMiddleLine: View
    private lateinit var tvMiddleLine2: View

    private lateinit var btnCancel: Button
    private lateinit var btnOk: Button
    private lateinit var ivIcon: ImageView

    private var onConfirmListener: OnConfirmListener? = null

    /**
     * The layout has to be set before assignViews runs so that the view lookups can find their
     * views.
     */
    init {
        this.setContentView(R.layout.widget_confirm)

        assignViews()

        // The listener is read when the button is clicked, so setting it after show() still takes
        // effect; with no listener set, the button only dismisses the dialog.
        btnCancel.setOnClickListener {
            onConfirmListener?.onConfirm(0)
            this.dismiss()
        }

        btnOk.setOnClickListener {
            onConfirmListener?.onConfirm(1)
            this.dismiss()
        }
    }

    private fun assignViews() {
        tvTitle = findViewById(R.id.tvTitle)
        tvMiddleLine = findViewById(R.id.tvMiddleLine)
        tvMiddleLine2 = findViewById(R.id.tvMiddleLine2)
        btnCancel = findViewById(R.id.btnCancel)
        btnOk = findViewById(R.id.btnOk)
        ivIcon = findViewById(R.id.ivIcon)
    }

    fun setMsg(msg: CharSequence): ConfirmDialog {
        tvTitle.text = msg
        return this
    }

    fun setOkText(text: String): ConfirmDialog {
        btnOk.text = text
        return this
    }

    fun setCancelText(text: String): ConfirmDialog {
        btnCancel.text = text
        return this
    }

    /**
     * Hides tvMiddleLine2 together with the cancel button.
     */
    fun disableCancel(): ConfirmDialog {
        btnCancel.visibility = View.GONE
        tvMiddleLine2.visibility = View.GONE
        return this
    }

    /**
     * Makes the icon visible whenever a resource is set, whatever its visibility in the layout.
     */
    fun setIcon(res: Int): ConfirmDialog {
        ivIcon.setImageResource(res)
        ivIcon.visibility = View.VISIBLE
        return this
    }

    /**
     * 在指定时间后自动关闭，3s
     */
    fun enableAutoClose(): ConfirmDialog {
        // 3s 后自动关闭
        Handler().postDelayed({
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one. The isShowing check skips the dismiss when a button already closed the
            // dialog within the 3000 ms.
            if (this.isShowing) {
                this.dismiss()
            }
        }, 3000)
        return this
    }


    /**
     * 获取标题
     */
    fun getTitle(): String {
        // Returns whatever setMsg last put in the title view, as a plain String.
        return tvTitle.text.toString()
    }

    fun getOnConfirmListener(): OnConfirmListener? {
        return onConfirmListener
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnConfirmListener(onConfirmListener: OnConfirmListener): ConfirmDialog {
        this.onConfirmListener = onConfirmListener
        return this
    }

    /**
     * result is 0 when cancel is pressed and 1 when ok is pressed.
     */
    interface OnConfirmListener {
        fun onConfirm(result: Int)
    }
}
