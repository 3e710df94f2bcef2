/*
 * Looks up this layout's map view, OK button and three text fields on an Activity by id, searching
 * anew on each read; a missing id throws.
 */
package kotlinx.android.synthetic.main.activity_distance_warn

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.baidu.mapapi.map.MapView
import com.quasalix.driver.R

val Activity.bmapView: MapView get() = findViewById(R.id.bmapView)!!
val Activity.btnOk: Button get() = findViewById(R.id.btnOk)!!
val Activity.etLongitude: EditText get() = findViewById(R.id.etLongitude)!!
val Activity.etLatitude: EditText get() = findViewById(R.id.etLatitude)!!
val Activity.etDistance: EditText get() = findViewById(R.id.etDistance)!!
