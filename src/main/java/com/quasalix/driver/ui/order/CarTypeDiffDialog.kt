/*
 * A dialog warning the driver that the order needs a different car type. It shows the order amount
 * and the pricing of the order's car type, and records in isOK whether the driver confirmed. isOK
 * stays false unless OK is pressed, so dismissing the dialog in any other way counts as a cancel.
 */
package com.quasalix.driver.ui.order

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.widget.Button
import android.widget.TextView
import com.quasalix.driver.R
import com.quasalix.driver.model.CarTypeEntity
import com.quasalix.driver.model.OrderDetailEntity

class CarTypeDiffDialog(context: Context,orderEntity: OrderDetailEntity,driverCarType: CarTypeEntity) : Dialog(context, R.style.DialogStyle) {

    // true：点击确定；false：取消
    var isOK: Boolean = false;

    init {
        setContentView(R.layout.order_cartype_diff)

        // The flag is set before dismiss() so a dismiss listener already sees true.
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            isOK = true
            dismiss()
        }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        // Html.fromHtml renders the font tag, so only the car type name appears in red.
        findViewById<TextView>(R.id.tvDiff).setText(Html.fromHtml("该订单需要车型<font color=#ff5555>" + orderEntity.orderCarType!!.name + "</font>与您车型不符"))

        var priceKind = "预计里程费用"
        // Only paymentType 1 switches the price label; every other value keeps the default label.
        if(orderEntity.paymentType == 1) {
            priceKind = "一口价"
        }
        findViewById<TextView>(R.id.tvFee).setText(Html.fromHtml("订单" + priceKind + "<font color=#ff5555>" + orderEntity.amount + "</font>元"))


        // Built from four fields of orderCarType. For example, startPrice 30, startRange 5 and
        // price 2 render as a 30-yuan start price covering 5 km, then 2 yuan per km.
        findViewById<TextView>(R.id.tvCast).setText("(${orderEntity.orderCarType!!.name}起步价${orderEntity.orderCarType!!.startPrice}元${orderEntity.orderCarType!!.startRange}公里，后续每公里${orderEntity.orderCarType!!.price}元)")

    }



}
