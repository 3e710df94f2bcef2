/*
 * Pages a LoadedAllAdapter with a page size of 4 through a DefaultListView. loadData answers at
 * once through a ListCallBack tied to the list's loading layout. It gives four rows at index 0,
 * one row at index 4 and nothing beyond. The adapter must ask for indices 0, 4 and 5, then stop,
 * keep five rows and show its "已无更多数据" footer.
 */
package com.quasalix.core.ui.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.ListCallBack
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import start.Device

class LoadedAllAdapterTest : JobTest() {

    @Test
    fun pagesUntilEmptyThenSaysEverythingIsLoaded() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val list = DefaultListView(activity)
        activity.setContentView(list)
        val asked = ArrayList<Int>()
        val adapter = object : LoadedAllAdapter<String>() {
            override fun onCreateView(inflater: LayoutInflater, viewType: Int): View = TextView(activity)
            override fun onBindView(holder: RecyclerAdapter<String>.RecyclerViewHolder<*>, data: String?, position: Int) {
                (holder.itemView as TextView).text = data
            }
            override fun loadData(index: Int, callBack: (data: List<String>) -> Unit) {
                asked.add(index)
                // The index is the number of rows already held: 0, then 4, then 4 + 1 = 5.
                val page = if (index == 0) (1..4).map { "第$it 条" } else if (index == 4) listOf("第5 条") else emptyList()
                // The callback is called with no message, so it counts as a reply, and the rows
                // are handed straight to the adapter.
                object : ListCallBack<List<String>>(index, list.loadingLayout, { callBack(it!!) }) {}.call(null, page)
            }
        }
        adapter.enableLoadMore(4)
        list.setDataAdapter(adapter)
        Device.until { asked.size >= 3 }
        Device.step()
        // The page at 4 held only one row, fewer than the page size, yet page 5 was still asked
        // for; only the empty page ends the paging.
        assertEquals(listOf(0, 4, 5), asked)
        val ends = ArrayList<View>()
        list.findViewsWithText(ends, "已无更多数据", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(ends.single().isShown)
        assertEquals(5, adapter.datas.size)
    }
}
