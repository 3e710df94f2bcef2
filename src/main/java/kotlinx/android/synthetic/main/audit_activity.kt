/*
 * Finds four views on an Activity by id at each read; reading one before setContentView, or on an
 * Activity showing another layout, throws.
 */
package kotlinx.android.synthetic.main.audit_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.driver.R

val Activity.tvRegisterCW: TextView get() = findViewById(R.id.tvRegisterCW)!!
val Activity.llActivity: LinearLayout get() = findViewById(R.id.llActivity)!!
val Activity.tvActivityNum: TextView get() = findViewById(R.id.tvActivityNum)!!
val Activity.ivBanner: ImageView get() = findViewById(R.id.ivBanner)!!
