/*
 * Find six views by id within the receiver View and its descendants, anew on each read; read them
 * on a view that holds these ids, since a missing one throws.
 */
package kotlinx.android.synthetic.main.me_bankcard_add_person.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.driver.R

val View.tvName: EditText get() = findViewById(R.id.tvName)!!
val View.tvIDCard: EditText get() = findViewById(R.id.tvIDCard)!!
val View.etAccount: EditText get() = findViewById(R.id.etAccount)!!
val View.llBankName: LinearLayout get() = findViewById(R.id.llBankName)!!
val View.tvBankName: TextView get() = findViewById(R.id.tvBankName)!!
val View.tvCommit: TextView get() = findViewById(R.id.tvCommit)!!
