/*
 * Finds eleven views by id inside the fragment's root view, searching again on each read; before
 * onCreateView returns or after onDestroyView the view!! call throws, and an id the inflated
 * layout lacks makes the trailing !! throw.
 */
package kotlinx.android.synthetic.main.me_grade

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.driver.R

val Fragment.loadingLayout: LoadingLayout get() = view!!.findViewById(R.id.loadingLayout)!!
val Fragment.tvGradeCounts: TextView get() = view!!.findViewById(R.id.tvGradeCounts)!!
val Fragment.tvTotalComment: TextView get() = view!!.findViewById(R.id.tvTotalComment)!!
val Fragment.tvOrderCount: TextView get() = view!!.findViewById(R.id.tvOrderCount)!!
/**
 * tvOneStart to tvFiveStart are five separate lookups, so filling all five costs five tree
 * searches.
 */
val Fragment.tvOneStart: TextView get() = view!!.findViewById(R.id.tvOneStart)!!
val Fragment.tvTwoStart: TextView get() = view!!.findViewById(R.id.tvTwoStart)!!
val Fragment.tvThereStart: TextView get() = view!!.findViewById(R.id.tvThereStart)!!
val Fragment.tvFourStart: TextView get() = view!!.findViewById(R.id.tvFourStart)!!
val Fragment.tvFiveStart: TextView get() = view!!.findViewById(R.id.tvFiveStart)!!
val Fragment.rv: RecyclerView get() = view!!.findViewById(R.id.rv)!!
val Fragment.ivBanner: ImageView get() = view!!.findViewById(R.id.ivBanner)!!
