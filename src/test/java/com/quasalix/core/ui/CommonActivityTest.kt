/*
 * Two tests of the shared fragment host. The first passes a bank list fragment to
 * CommonActivity.showFragment, which brings a new host to the front. A tap on a row then pushes
 * the province page into that same host and hides the list. Back then takes the pages off one at a
 * time, until the host finishes and the launching activity is in front again. The second registers
 * a status listener whose onCreate adds another listener. The added one must be heard only from
 * the next activity's creation onward. The finally block removes both, because they are kept on
 * BaseActivity beyond this test.
 */
package com.quasalix.core.ui

import android.app.Activity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.model.PersonBankCardEntity
import com.quasalix.driver.ui.me.ChoiceProvincesFragment
import com.quasalix.driver.ui.me.ListBankFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Device

class CommonActivityTest : JobTest() {
    @Test
    fun pagesStackInOneHostAndBackTakesThemOffOneByOne() {
        signIn()
        val start = Device.launch(CommonActivity::class.java)
        val card = PersonBankCardEntity()
        val banks = ListBankFragment(card)
        CommonActivity.showFragment(banks)
        // showFragment does not reuse the activity already open; a different one comes to the
        // front.
        assertTrue(Device.until { Device.front !== start })
        val host = Device.front as CommonActivity
        assertSame(banks, host.getCurrentFragment())
        val rows = host.findViewById<DefaultListView>(R.id.listView).rvList
        // The rows come in after launch, so the test waits for at least one child.
        assertTrue(Device.until { rows.childCount > 0 })
        // A tap on a bank pushes the next page into the same host and hides the list.
        rows.getChildAt(0).performClick()
        Device.step()
        assertTrue(host.getCurrentFragment() is ChoiceProvincesFragment)
        assertTrue(banks.isHidden)
        // The tap writes the tapped bank's name into the card entity given to the fragment.
        assertEquals(banks.adapter.datas[0].bankName, card.bank)
        host.onBackPressed()
        Device.step()
        assertSame(banks, host.getCurrentFragment())
        assertFalse(banks.isHidden)
        // The first back only pops the province page and shows the list again; the host stays
        // open.
        assertFalse(host.isFinishing)
        host.onBackPressed()
        Device.step()
        assertTrue(host.isFinishing)
        assertSame(start, Device.front)
    }

    @Test
    fun aStatusListenerMayAddAnotherWhileAnActivityIsCreated() {
        open class Listener : BaseActivity.OnActivityStatusListener {
            override fun onCreate(activity: Activity) {}
            override fun onStart(activity: Activity) {}
            override fun onResume(activity: Activity) {}
            override fun onPause(activity: Activity) {}
            override fun onStop(activity: Activity) {}
            override fun onDestroy(activity: Activity) {}
        }
        val created = ArrayList<Activity>()
        val later = object : Listener() { override fun onCreate(activity: Activity) { created.add(activity) } }
        val first = object : Listener() { override fun onCreate(activity: Activity) { BaseActivity.addOnActivityStatusListener(later) } }
        BaseActivity.addOnActivityStatusListener(first)
        try {
            Device.launch(CommonActivity::class.java)
            val second = Device.launch(CommonActivity::class.java)
            // The listener added during the first creation is not called for that same activity,
            // so only the second one is recorded.
            assertEquals(listOf<Activity>(second), created)
        } finally {
            BaseActivity.removeOnActivityStatusListener(first)
            BaseActivity.removeOnActivityStatusListener(later)
        }
    }
}
