/*
 * Shows one shared, centered loading dialog over BaseActivity.current, with a counter that lets
 * nested show and close calls balance out. show adds 50 and, for the first call of a batch only,
 * posts a 50 ms delayed task that builds the dialog if the counter is still positive. close takes
 * 50 off and dismisses below 1, and any dismissal resets the counter to 0.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity

/**
 * 加载框
 */
class ProgressDialog : Dialog {
    private val tvMsg: TextView?

    private constructor(context: Context, strMessage: String = "") : this(context, R.style.ProgressDialogStyle, strMessage)

    private constructor(context: Context, theme: Int, strMessage: String) : super(context, theme) {
        setContentView(R.layout.widget_progrssbar)
        window!!.attributes.gravity = Gravity.CENTER
        tvMsg = findViewById(R.id.id_tv_loadingmsg) as TextView
        setMessage(strMessage)
        // Any dismissal, including one from focus loss, clears the pending count, so a delayed
        // show that has not yet fired will not open the dialog.
        setOnDismissListener { showSeconds = 0 }
    }

    fun setMessage(msg: String) {
        if (tvMsg != null) {
            // An empty message hides the text row instead of showing a blank line.
            if (!TextUtils.isEmpty(msg)) {
                tvMsg.setText(msg)
                tvMsg.setVisibility(View.VISIBLE)
            } else {
                tvMsg.setVisibility(View.GONE)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            dismiss()
        }
    }

    companion object {
        private var mProgressDialog: ProgressDialog? = null

        /**
         * 初始化等待框
         */
        private fun init(context: Context, msg: String) {
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
            }
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCanceledOnTouchOutside(false)
            mProgressDialog!!.setMessage(msg)
            mProgressDialog!!.show()
        }

        /**
         * 显示等待框
         */
        fun show(context: Context) {
            show(context, "请等待...")
        }
        // 显示秒数，如果必要时延迟显示
        internal var showSeconds = 0
        private val delay = 50 // 延迟显示
        /**
         * 显示等待框
         */
        @Synchronized
        fun show(context: Context, message: String) {
            if (showSeconds > 0) {
                // Example: two shows give 100; the first close leaves 50 and the dialog stays
                // until the second close reaches 0. A show made here keeps the message of the
                // first show, which the pending task captured.
                showSeconds += delay
            } else {
                showSeconds = delay
                Handler(Looper.getMainLooper()).postDelayed({
                    Log.d("ProgressDialog", "show:" + showSeconds)
                    // If close ran before the 50 ms passed, the counter is 0 and nothing is shown.
                    if (showSeconds > 0 && BaseActivity.current != null) {
                        init(BaseActivity.current, message)
                    }
                }, showSeconds.toLong())
            }
        }

        /**
         * 关闭加载框
         */
        @Synchronized
        fun close() {
            showSeconds -= delay
            if (showSeconds < 1) {
                if (mProgressDialog != null) {
                    mProgressDialog!!.dismiss()
                    mProgressDialog = null
                }
            }
        }
    }
}
