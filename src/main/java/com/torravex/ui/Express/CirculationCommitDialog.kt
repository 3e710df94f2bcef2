/*
 * Bottom dialog where the user confirms a circulation order by choosing whether to take part in
 * loading, typing the actual quantity and dragging a slider to its end. setData should come before
 * show, because show runs load, which fills the load count and wires the listeners. A submit that
 * passes every check leaves actualClothsAmount and needLoading set and dismisses the dialog, so
 * callers read them afterwards.
 */
package com.torravex.ui.Express

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.comm.BottomDialog
import com.quasalix.driver.R

import android.content.Context

class CirculationCommitDialog(context: Context) : BottomDialog(context) {

    /**
     * Holds the last parsed quantity. After a successful submit it is always greater than zero;
     * otherwise it may still be -1 or a rejected value.
     */
    var actualClothsAmount = -1
        private set
    /**
     * Stays null until a radio button is checked, then follows the rbLoadTrue or rbLoadFalse
     * choice.
     */
    var needLoading: Boolean? = null
        private set

    private var llVehicleId: LinearLayout? = null
    private var rbLoadTrue: RadioButton? = null
    private var rbLoadFalse: RadioButton? = null
    private var tvLoadCount: TextView? = null
    private var etLoadCount: EditText? = null
    private var sbCashPay: SeekBar? = null
    private var tvCashPay: TextView? = null

    /**
     * -1 means no count was supplied, so load leaves tvLoadCount untouched.
     */
    private var loadCount = -1

    init {
        this.setContentView(R.layout.order_circulationcommit_dialog)
        this.assignViews()
    }

    private fun assignViews() {
        rbLoadTrue = findViewById(R.id.rbLoadTrue) as RadioButton
        rbLoadFalse = findViewById(R.id.rbLoadFalse) as RadioButton
        tvLoadCount = findViewById(R.id.tvLoadCount) as TextView
        llVehicleId = findViewById(R.id.llVehicleId) as LinearLayout
        etLoadCount = findViewById(R.id.etLoadCount) as EditText
        sbCashPay = findViewById(R.id.sbCashPay) as SeekBar
        tvCashPay = findViewById(R.id.tvCashPay) as TextView
    }

    fun setData(loadCount: Int) {
        this.loadCount = loadCount
    }

    override fun show() {
        super.show()

        this.load()
    }

    private fun load() {


        if (loadCount != -1) {
            tvLoadCount!!.text = loadCount.toString()
        }

        // The listeners are set on every show and replace the previous ones, so showing the dialog
        // again does not stack handlers.
        val rg = findViewById(R.id.rg) as RadioGroup
        rg.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rbLoadTrue -> needLoading = true
                    R.id.rbLoadFalse -> needLoading = false
                }
            }
        })

        // Submitting requires dragging the bar all the way to the end
        sbCashPay!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Any movement hides the hint text until the thumb is released.
                tvCashPay!!.visibility = View.INVISIBLE
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // If the thumb is released short of max, for example at 90 of 100, progress snaps
                // back to 0 and the grey hint reappears.
                if (sbCashPay!!.progress != sbCashPay!!.max) {
                    sbCashPay!!.progress = 0
                    tvCashPay!!.visibility = View.VISIBLE
                    tvCashPay!!.setTextColor(Color.GRAY)
                    tvCashPay!!.text = "滑动滚动条确定提交信息"
                }
                else {
                    tvCashPay!!.visibility = View.VISIBLE
                    tvCashPay!!.text = ""

                    // Checks the buttons directly rather than needLoading, which only the change
                    // listener sets.
                    if (!rbLoadFalse!!.isChecked && !rbLoadTrue!!.isChecked) {
                        Toast.makeText(context, "请选择是否参与搬运", Toast.LENGTH_SHORT).show()
                        tvCashPay!!.text = "滑动滚动条确定提交信息"
                        sbCashPay!!.progress = 0
                        tvCashPay!!.visibility = View.VISIBLE
                        return
                    }

                    if (etLoadCount!!.text == null || etLoadCount!!.text.toString() == "") {
                        Toast.makeText(context, "实际运输数量不能为空", Toast.LENGTH_SHORT).show()
                        tvCashPay!!.text = "滑动滚动条确定提交信息"
                        sbCashPay!!.progress = 0
                        tvCashPay!!.visibility = View.VISIBLE
                        return
                    }

                    if (etLoadCount!!.text.toString().toIntOrNull() == null) {
                        Toast.makeText(context, "实际运输数量不正确", Toast.LENGTH_SHORT).show()
                        tvCashPay!!.text = "滑动滚动条确定提交信息"
                        sbCashPay!!.progress = 0
                        tvCashPay!!.visibility = View.VISIBLE
                        return
                    }

                    // The value is stored before the range check, so a rejected 0 or negative
                    // number stays in actualClothsAmount.
                    actualClothsAmount = Integer.parseInt(etLoadCount!!.text.toString())
                    if (actualClothsAmount <= 0) {
                        Toast.makeText(context, "实际运输数量不能为0或者小于0", Toast.LENGTH_SHORT).show()
                        tvCashPay!!.text = "滑动滚动条确定提交信息"
                        sbCashPay!!.progress = 0
                        tvCashPay!!.visibility = View.VISIBLE
                        return
                    }
                    // Only reached after all four checks pass, so callers see success through
                    // dismissal with both properties set.
                    dismiss()
                }
            }
        })
    }
}
