/*
 * A bottom dialog with three buttons, for the sender, the receiver and a fixed service number.
 * Each button opens the phone dialer with its number filled in and does not place the call. The
 * names appear only in the labels, and each phone number is used only in its tel: URI.
 */
package com.quasalix.driver.ui.order

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.comm.BottomDialog
import com.quasalix.driver.R

class CallDialog(context: Context,senderName: String,senderPhone: String,receName: String,recePhone: String):BottomDialog(context){

    init {

        setContentView(R.layout.order_call)

        findViewById<TextView>(R.id.tvSender).setText("发货人: " + senderName)
        findViewById<TextView>(R.id.tvReceive).setText("收货人: " + receName)

        findViewById<LinearLayout>(R.id.btnSender).setOnClickListener {
            // ACTION_DIAL only opens the dialer, so it needs no CALL_PHONE permission.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + senderPhone))
            // NEW_TASK lets startActivity work even when the dialog's context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.btnReceive).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + recePhone))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
        // Service hotline
        findViewById<LinearLayout>(R.id.btnService).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01055500000"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
