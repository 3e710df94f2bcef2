/*
 * Base fragment that, when hosted by a CommonActivity, syncs its title to the action bar, reports
 * resume and pause to StatService, and joins the activity's go-back chain only while resumed. The
 * go-back listener defers to onGoBack only when this fragment is the activity's currentFragment,
 * so other fragments never consume back. It also tracks whether its view exists, for
 * isViewDestoryed.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View

import com.baidu.mobstat.StatService

open class BaseFragment : Fragment() {

    /**
     * Setting the title updates the action bar at once if the fragment is attached, and onResume
     * applies it again when the fragment returns.
     */
    var title:CharSequence? = null
    @JvmName("setTitleValue") set(value) {
        field = value
        commonActivity?.supportActionBar?.title = value
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    val commonActivity: CommonActivity?
        get() {
            return if (activity != null && activity is CommonActivity){
                activity as CommonActivity
            }else{
                null
            }
        }

    private var isViewDestoryed = false
    private var mIsViewDestroyed:Boolean = false


    /**
     * Added in onResume and removed in onPause, so only resumed fragments are consulted by goBack.
     */
    private val onGoBackListener = object : BaseActivity.OnGoBackListener {
        override fun onGoBack(activity: Activity): Boolean {
            val commonActivity = commonActivity
            if (commonActivity != null && commonActivity.getCurrentFragment() == this@BaseFragment) {
                return this@BaseFragment.onGoBack(activity)
            } else {
                return false
            }
        }
    }


    override fun onResume() {
        super.onResume()
        val commonActivity = commonActivity
        if (commonActivity != null) {
            StatService.onResume(this)

            commonActivity.addOnGoBackListener(onGoBackListener)
            val supportActionBar = commonActivity.supportActionBar
            supportActionBar?.title = title
        }
    }

    /**
     * Only valid while the view exists, between onCreateView and onDestroyView; otherwise view!!
     * throws. The cast to T is unchecked, so a wrong type fails where the result is used.
     */
    fun <T : View> findViewById(id: Int): T {
        val rootView = view!!
        return rootView.findViewById<View>(id) as T
    }

    override fun onPause() {
        super.onPause()
        val commonActivity = commonActivity
        if (commonActivity != null) {
            StatService.onPause(this)
            commonActivity.removeOnGoBackListener(onGoBackListener)
        }
    }

    fun setRightMenu(text: String?, onMenuItemClickListener: MenuItem.OnMenuItemClickListener?) {
        setRightMenu(text, null, onMenuItemClickListener)
    }

    fun setRightMenu(text: String?, icon: Drawable?, onMenuItemClickListener: MenuItem.OnMenuItemClickListener?) {
        val commonActivity = commonActivity
        if (commonActivity != null) {
            commonActivity.setRightMenu(text, icon, onMenuItemClickListener)
        }
    }

    open fun onGoBack(activity: Activity): Boolean {
        return false
    }
    override fun onDestroyView() {
        super.onDestroyView()
        mIsViewDestroyed = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Reset here, after each onCreateView (which subclasses override without super), so a
        // fragment whose view is recreated reports it as live again.
        mIsViewDestroyed = false
        super.onActivityCreated(savedInstanceState)
    }

    fun setViewDestoryed(isViewDestoryed: Boolean) {
        this.mIsViewDestroyed = isViewDestoryed
    }

    /**
     * The fragment's view; throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    fun isViewDestoryed(): Boolean {
        // Reports destroyed when the fragment has no activity, when the activity is destroyed, or
        // when onDestroyView ran without a later onCreateView.
        return if (activity == null || activity!!.isDestroyed) true else mIsViewDestroyed
    }
}
