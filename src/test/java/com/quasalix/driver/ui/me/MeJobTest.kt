package com.quasalix.driver.ui.me

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.driver.JobTest
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.Device

/** The "me" screens as the user reaches them: each fragment in its own CommonActivity over the one in front. */
abstract class MeJobTest : JobTest() {
    /** Opens [f] the way the app's screens do, from the screen in front. */
    fun <F : Fragment> open(f: F): F {
        if (Device.front == null) Device.launch(CommonActivity::class.java)
        CommonActivity.showFragment(f)
        Device.step()
        return f
    }

    val front: CommonActivity get() = Device.front as CommonActivity
    /** The view [id] of the screen in front (its current fragment's when it has one). */
    fun <V : View> v(id: Int): V = front.getCurrentFragment()?.view?.findViewById<V>(id) ?: front.findViewById<V>(id)
    fun shown(id: Int): Boolean = (front.getCurrentFragment()?.view?.findViewById<View>(id) ?: front.findViewById<View>(id))?.isShown == true
    /** Back to the screen underneath, which comes to the front again. */
    fun back() { Device.front!!.finish(); Device.step(); resumeFront() }
    /** The screen underneath comes to the front again once the one above has closed. */
    fun resumeFront() { Device.controllers.last { !it.get().isFinishing && !it.get().isDestroyed }.restart().resume(); Device.step() }
    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    val dialog get() = ShadowDialog.getLatestDialog()
    fun text(id: Int) = v<TextView>(id).text.toString()
    fun tap(view: View) { view.performClick(); Device.step() }
    /** Taps the row at [position] of a list. */
    fun row(list: DefaultListView, position: Int) = tap(list.getRvList().findViewHolderForAdapterPosition(position)!!.itemView)
    /** Taps the shown view with [label] in the latest dialog, or in the screen in front. */
    fun tap(label: String, root: View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: Device.front!!.window.decorView) =
        tap(find(root, label)!!)
    /** Taps [label] and gives the intent that the tap started (before anything opens it). */
    fun started(label: String): android.content.Intent? {
        find(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: Device.front!!.window.decorView, label)!!.performClick()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        return org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity()
    }
    /** The shown view with [label], or the row around it that takes the tap. */
    fun find(view: View, label: String): View? = if (view is TextView && view.isShown && view.text.toString() == label)
            generateSequence(view as View) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), label) }.firstOrNull() }
}
