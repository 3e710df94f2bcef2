/*
 * Two tests of RecyclerAdapter paging in a DefaultListView. In the first, onLoadData only stores
 * each request's ListCallBack in asked, keyed by start index. answer can then reply late and in
 * any order. Page 0 is answered, and the last row asks for page 10. A refresh starts before page
 * 10 returns, and the refreshed page 0 must replace the earlier rows. The next page must follow
 * from the new rows, and an empty page ends the paging with the footer hidden. The second test
 * checks that after two adapters are set, only the last one loads.
 */
package com.quasalix.core.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.LoadingLayout.LoadingResult
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Device

class RecyclerAdapterTest : JobTest() {
    @Test
    fun pagesFollowTheLastRowUntilAnEmptyPageEvenAfterARefreshMeanwhile() {
        val host = Device.launch(CommonActivity::class.java)
        val list = DefaultListView(host)
        val asked = LinkedHashMap<Int, ListCallBack<List<String>>>()
        val adapter = object : RecyclerAdapter<String>() {
            override fun onLoadData(index: Int, callBack: (List<String>?) -> Unit) {
                // The request is only recorded; answer replies to it later.
                asked[index] = object : ListCallBack<List<String>>(index, list.loadingLayout, callBack) {}
            }
            override fun onCreateView(inflater: LayoutInflater, viewType: Int): View = TextView(inflater.context)
            override fun onBindView(holder: RecyclerViewHolder<*>, data: String?, position: Int) { (holder.itemView as TextView).text = data }
        }
        adapter.enableLoadMore(10)
        list.setDataAdapter(adapter)
        host.setContentView(list)
        fun answer(index: Int, rows: IntRange) {
            assertTrue("page $index asked", Device.until { asked.containsKey(index) })
            // Removing the entry lets a later request for the same index be waited for again.
            asked.remove(index)!!.call(null, rows.map { "row $it" })
            // The last adapter position is the footer after the rows; scrolling there makes the
            // adapter ask for the next page.
            list.rvList.scrollToPosition(adapter.itemCount - 1)
            Device.step()
        }
        answer(0, 0..9)
        assertEquals(LoadingResult.Success, list.loadingLayout.result)
        // The last row asks for the page at 10; a pull-to-refresh starts before that page comes back.
        // While either load runs, a rebound footer stays shown.
        fun footerAfterRebind(): Int { adapter.notifyItemChanged(10); Device.step(); return list.rvList.findViewHolderForAdapterPosition(10)!!.itemView.visibility }
        assertTrue(Device.until { asked.containsKey(10) })
        assertEquals(View.VISIBLE, footerAfterRebind())
        // onLoad starts the refresh, which asks for index 0 again while page 10 is still out.
        list.loadingLayout.onLoad()
        assertEquals(View.VISIBLE, footerAfterRebind())
        answer(10, 10..19)
        answer(0, 100..109)
        // The refreshed page replaced the earlier rows, so there are 10 rows, not 20.
        assertEquals(10, adapter.datas.size)
        // Five more rows from 110 give 15 in all, so the next request starts at 15.
        answer(10, 110..114)
        assertEquals((100..114).map { "row $it" }, adapter.datas)
        // An empty page: all loaded, the footer goes and the rows stay.
        answer(15, IntRange.EMPTY)
        assertEquals(15, adapter.datas.size)
        // After the empty page the footer at position 15 is hidden, and the 15 rows stay.
        assertEquals(View.GONE, list.rvList.findViewHolderForAdapterPosition(15)!!.itemView.visibility)
        assertEquals(LoadingResult.Success, list.loadingLayout.result)
    }

    @Test
    fun aPullLoadsTheAdapterSetLast() {
        val host = Device.launch(CommonActivity::class.java)
        val list = DefaultListView(host)
        val asked = ArrayList<String>()
        fun adapter(name: String) = object : RecyclerAdapter<String>() {
            override fun onLoadData(index: Int, callBack: (List<String>?) -> Unit) { asked.add(name) }
            override fun onCreateView(inflater: LayoutInflater, viewType: Int): View = TextView(inflater.context)
            override fun onBindView(holder: RecyclerViewHolder<*>, data: String?, position: Int) {}
        }
        list.setDataAdapter(adapter("first"))
        list.setDataAdapter(adapter("second"))
        // The list's first load goes through the same listener as a pull.
        host.setContentView(list)
        Device.step()
        // Only the adapter set last was asked; the first one never loads.
        assertEquals(listOf("second"), asked)
    }
}
