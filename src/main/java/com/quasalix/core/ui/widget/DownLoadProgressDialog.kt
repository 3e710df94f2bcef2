/*
 * Shows a styled dialog with a message and a progress bar that has a percentage label. Both
 * buttons start hidden and appear only when their text is set, so a plain progress dialog shows no
 * buttons. Pressing a button reports 0 for cancel or 1 for ok to the listener and then dismisses
 * the dialog. Views are bound once in init after the layout is set, and every setter except
 * setCurrentProgress returns the dialog for chaining.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R

class DownLoadProgressDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private lateinit var tvTitle: TextView

    private lateinit var tvMiddleLine: View
    private lateinit var tvMiddleLine2: View

    private lateinit var btnCancel: Button
    private lateinit var btnOk: Button

    private lateinit var progressBar: ProgressBar
    private lateinit var tvProgress: TextView

    private var onConfirmListener: OnConfirmListener? = null

    init {
        this.setContentView(R.layout.widget_process)

        assignViews()

        btnCancel.setOnClickListener {
            onConfirmListener?.onConfirm(0)
            this.dismiss()
        }

        btnOk.setOnClickListener {
            onConfirmListener?.onConfirm(1)
            this.dismiss()
        }

        // The buttons are hidden after their click listeners are attached, and setCancelText and
        // setOkText show them again.
        btnCancel.visibility = View.GONE
        btnOk.visibility = View.GONE
    }

    private fun assignViews() {
        tvTitle = findViewById(R.id.tvTitle)
        tvMiddleLine = findViewById(R.id.tvMiddleLine)

        progressBar = findViewById(R.id.progressBar)
        tvProgress = findViewById(R.id.tvProgress)

        tvMiddleLine2 = findViewById(R.id.tvMiddleLine2)
        btnCancel = findViewById(R.id.btnCancel)
        btnOk = findViewById(R.id.btnOk)
    }

    /**
     * 设置当前进度
     */
    fun setCurrentProgress(currentProgress: Int) {
        // The value goes to the bar unchanged and to the label with a percent sign, so 42 shows
        // 42%. The bar clamps the value to its range, but the label does not.
        progressBar.progress = currentProgress
        tvProgress.text = "$currentProgress%"
    }

    /**
     * 设置信息
     */
    fun setMsg(msg: CharSequence): DownLoadProgressDialog {
        tvTitle.text = msg
        return this
    }

    /**
     * 设置取消按钮内容
     */
    fun setCancelText(text: String): DownLoadProgressDialog {
        // Setting the text is what makes this button appear.
        btnCancel.visibility = View.VISIBLE
        btnCancel.text = text
        return this
    }

    /**
     * 设置确定按钮内容
     */
    fun setOkText(text: String): DownLoadProgressDialog {
        btnOk.visibility = View.VISIBLE
        btnOk.text = text
        return this
    }


    /**
     * 获取标题
     */
    fun getTitle(): String {
        // Returns the current message text as a String.
        return tvTitle.text.toString()
    }

    fun getOnConfirmListener(): OnConfirmListener? {
        return onConfirmListener
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnConfirmListener(onConfirmListener: OnConfirmListener): DownLoadProgressDialog {
        this.onConfirmListener = onConfirmListener
        return this
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda; result is 0 for cancel and
     * 1 for ok.
     */
    fun interface OnConfirmListener {
        fun onConfirm(result: Int);
    }
}
