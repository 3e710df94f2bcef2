/*
 * Shows a one-button message dialog whose setters return this, so calls can be chained after
 * construction. The layout is inflated and its views are looked up in init, which is why the later
 * !! accesses rely on those ids existing in message_layout. The cancel button reports onConfirm(0)
 * to the listener and then closes the dialog.
 */
package com.quasalix.driver.ui.submit

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.quasalix.driver.R

class MessageDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private var tvTitle: TextView? = null
    private var tvMiddleLine: View? = null
    private var tvMiddleLine2: View? = null
    private var btnCancel: Button? = null
    private var onConfirmListener: OnConfirmListener? = null

    init {
        setContentView(R.layout.message_layout)
        assignViews()
        // The listener is read when the button is clicked, so setOnConfirmListener may be called
        // after construction. The dialog closes even when no listener is set.
        btnCancel!!.setOnClickListener {
            if (onConfirmListener != null) {
                onConfirmListener!!.onConfirm(0)
            }
            dismiss()
        }
    }

    private fun assignViews() {
        tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        tvMiddleLine = findViewById(R.id.tvMiddleLine)
        tvMiddleLine2 = findViewById(R.id.tvMiddleLine2)
        btnCancel = findViewById<View>(R.id.btnCancel) as Button
    }

    fun setMsg(msg: CharSequence): MessageDialog {
        tvTitle!!.text = msg
        return this
    }

    fun setCancelText(text: String): MessageDialog {
        btnCancel!!.text = text
        return this
    }

    /**
     * Hides the button together with tvMiddleLine2. Without the button, onConfirm is never called.
     */
    fun disableCancel(): MessageDialog {
        btnCancel!!.visibility = View.GONE
        tvMiddleLine2!!.visibility = View.GONE
        return this
    }

    fun enableAutoClose(): MessageDialog {
        // Handler() binds to the calling thread's looper, so this must run on a looper thread. The
        // 3000 ms countdown starts at this call, not at show(). The isShowing check skips dialogs
        // that are already closed.
        Handler().postDelayed({
            if (isShowing) dismiss()
        }, 3000)
        return this
    }

    fun getTitle(): String {
        return tvTitle!!.text.toString()
    }

    fun getOnConfirmListener(): OnConfirmListener? {
        return onConfirmListener
    }

    fun setOnConfirmListener(onConfirmListener: OnConfirmListener): MessageDialog {
        this.onConfirmListener = onConfirmListener
        return this
    }

    interface OnConfirmListener {
        fun onConfirm(result: Int)
    }

}
