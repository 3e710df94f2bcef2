/*
 * Each property searches the fragment's root view on every read, so it works only between
 * onCreateView and onDestroyView; outside that span view!! throws.
 */
package kotlinx.android.synthetic.main.order_list

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.widget.ImageView
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.driver.R

// The views of layout order_list that its fragment uses, found by id.
val Fragment.viewPager: DefaultViewPager get() = view!!.findViewById(R.id.viewPager)!!
/**
 * A fresh lookup on each read, so repeated reads in one method repeat the tree search.
 */
val Fragment.tabs: TabLayout get() = view!!.findViewById(R.id.tabs)!!
val Fragment.listViewAll: DefaultListView get() = view!!.findViewById(R.id.listViewAll)!!
val Fragment.listViewing: DefaultListView get() = view!!.findViewById(R.id.listViewing)!!
val Fragment.ivPoint: ImageView get() = view!!.findViewById(R.id.ivPoint)!!
