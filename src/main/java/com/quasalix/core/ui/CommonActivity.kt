/*
 * Hosts a stack of fragments inside one activity, under a thin top line. onCreate builds a root
 * layout with the line above a content frame, then takes a fragment out of the static commMap by
 * the key carried in the saved state or intent extras and adds it. showFragment stores a fragment
 * in commMap under a fresh key and starts a new CommonActivity with that key, while addFragment
 * adds the fragment straight into the current activity when that activity is a CommonActivity.
 * Each added fragment hides the one before it and goes onto the back stack; onGoBack pops one
 * level, or finishes the activity at the last one.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.quasalix.core.R
import com.quasalix.core.utils.DensityUtil

import java.util.HashMap
import java.util.UUID

/**
*
* 此Activity 可添加多个Fragment 由BACK按钮控制Fragment的显示隐藏，如果Fragment全被销毁则Activity资源回收
*
* addFragment 添加一个Fragment ,如果当前Activity是Common Activity则打开新的Fragment ,
* 否则用Activity打开
* showFragment 用 Common Activity打开一个Fragment
*/
open class CommonActivity : BaseActivity() {

    /**
     * Color of the thin line drawn above the content; subclasses may override it.
     */
    open val lineColor:Int  get() = this.resources.getColor(R.color.colorLine)

    /**
     * Frame that holds the page content and every added fragment; it is created in onCreate, so
     * the setContentView overrides and addFragmentView need onCreate to have run first.
     */
    private var contentFrameView: ViewGroup? = null

    /**
     * Pending menu state: onCreateOptionsMenu builds the item from these fields, and setRightMenu
     * writes them only while no item exists yet.
     */
    private var menuText: String? = "确定"
    private var menuIcon: Drawable? = null
    private var menuItem: MenuItem? = null
    private var onMenuItemClickListener: MenuItem.OnMenuItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //顶部加横线
        val lineView = View(this)
        // The line is 0.6 dp high, converted to pixels.
        lineView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, .6f))
        lineView.setBackgroundColor(lineColor)

        val decorView = LinearLayout(this)
        decorView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        decorView.orientation = LinearLayout.VERTICAL
        decorView.addView(lineView)

        contentFrameView = FrameLayout(this)
        contentFrameView!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        decorView.addView(contentFrameView)
        // The frame gets the tabcontent id so that addFragmentView can target it by id in a
        // fragment transaction.
        contentFrameView!!.id = android.R.id.tabcontent

        // The superclass method is called because this class's own setContentView overrides only
        // put views inside the frame and never replace the root.
        super.setContentView(decorView)

        // A saved state takes precedence over the intent extras; either one may carry the key that
        // showFragment placed.
        var bundle: Bundle? = savedInstanceState
        if (bundle == null) {
            bundle = intent.extras
        }
        if (bundle != null) {
            val fragKey = bundle.getString(fragmentKey)
            if (!TextUtils.isEmpty(fragKey) && commMap.containsKey(fragKey)) {
                val frag = commMap[fragKey]
                // The entry is removed as soon as it is taken, so each stored fragment is handed
                // out only once.
                commMap.remove(fragKey)
                if (frag != null) {
                    // The companion addFragment picks its target from BaseActivity.current, not
                    // from this instance, and falls back to showFragment when that is not a
                    // CommonActivity.
                    CommonActivity.addFragment(frag)
                }
            }
        }
    }

    /**
     * All three setContentView forms place the content inside the frame, below the top line.
     */
    override fun setContentView(layoutResID: Int) {
        val inflater = LayoutInflater.from(this)
        inflater.inflate(layoutResID, contentFrameView)
    }

    override fun setContentView(view: View) {
        contentFrameView!!.addView(view)

    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        contentFrameView!!.addView(view, params)
    }


    /**
     * The item is always added; with no listener it is hidden and disabled, so a later
     * setRightMenu call can show it without rebuilding the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuItem = menu.add(menuText)
        menuItem!!.icon = menuIcon
        menuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        if (onMenuItemClickListener == null) {
            menuItem!!.isVisible = false
            menuItem!!.isEnabled = false
        }
        menuItem!!.setOnMenuItemClickListener(onMenuItemClickListener)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * set right button menu with string
     * @param text
     * @param onMenuItemClickListener
     */
    fun setRightMenu(text: String?, onMenuItemClickListener: MenuItem.OnMenuItemClickListener?) {
        setRightMenu(text, null, onMenuItemClickListener)
    }

    /**
     * set right button with drawable
     * @param icon
     * @param onMenuItemClickListener
     */
    fun setRightMenu(text: String?, icon: Drawable?, onMenuItemClickListener: MenuItem.OnMenuItemClickListener?) {
        // Empty text with no icon clears the menu: any live item is hidden and loses its listener,
        // and the stored values are reset so that a rebuilt menu also stays hidden. Otherwise an
        // existing item is updated in place, or the values wait for onCreateOptionsMenu.
        if (TextUtils.isEmpty(text) && icon == null) {
            if (menuItem != null) {
                menuItem!!.isEnabled = false
                menuItem!!.isVisible = false
                menuItem!!.setOnMenuItemClickListener(null)
            }
            this.onMenuItemClickListener = null
            menuText = null
            menuIcon = null

        } else {
            if (menuItem != null) {
                menuItem!!.setTitle(text)
                menuItem!!.isVisible = true
                menuItem!!.isEnabled = true
                menuItem!!.icon = icon
                menuItem!!.setOnMenuItemClickListener(onMenuItemClickListener)
            } else {
                menuText = text
                menuIcon = icon
                this.onMenuItemClickListener = onMenuItemClickListener
            }
        }
    }

    /**
     * commMap is shared by every instance, so it is cleared only when no other CommonActivity
     * remains on BaseActivity.activityStack.
     */
    override fun onDestroy() {
        super.onDestroy()
        var canClear = true
        synchronized(BaseActivity.activityStack) {
            // Iterates over an array copy while holding the stack's lock; return@synchronized
            // leaves the block at the first other CommonActivity it finds.
            for (activity in BaseActivity.activityStack.toTypedArray()) {
                if (activity !== this && (activity.javaClass == CommonActivity::class.java || activity is CommonActivity)) {
                    canClear = false
                    return@synchronized
                }
            }
        }

        if (canClear) {
            CommonActivity.commMap.clear()
        }
    }

    /**
     * Takes the entry at index backStackEntryCount - 1 of the manager's fragment list, which
     * matches one added fragment per back stack entry; for example, three entries give index 2.
     * Returns null when the back stack is empty or the list is shorter than the entry count.
     */
    fun getCurrentFragment(): Fragment? {
        var fragment: Fragment? = null
        val fragmentList = this.supportFragmentManager.fragments

        val fragmentCount = this.supportFragmentManager.backStackEntryCount
        if (fragmentList != null && fragmentCount > 0 && fragmentList.size >= fragmentCount) {
            fragment = fragmentList[fragmentCount - 1]
        }
        return fragment
    }

    //添加到新的 Fragment
    private fun addFragmentView(fragment: Fragment) {
        // Hides the right menu item and drops its listener before the new page appears.
        if (menuItem != null) {
            menuItem!!.isVisible = false
            menuItem!!.setOnMenuItemClickListener(null)
        }

        CommonActivity.hideSoftInput(contentFrameView)

        val prevFragment = this.getCurrentFragment()

        val transaction = this.supportFragmentManager.beginTransaction()
        // The previous fragment is hidden rather than removed, so popping this entry brings it
        // back with its views intact.
        if (prevFragment != null) {
            transaction.hide(prevFragment)
        }
        // The first two animations slide the new page in from the right; the last two play when
        // the entry is popped.
        transaction.setCustomAnimations(R.anim.common_slide_in_right, R.anim.common_slide_out_left
                , R.anim.common_slide_in_left, R.anim.common_slide_out_right)
        transaction.add(contentFrameView!!.id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()

    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * With fewer than two entries only one page is showing, so the activity finishes. Otherwise
     * the fragment below the top, at index backStackCount - 2 (index 1 for three entries), is
     * shown again after the pop and its onResume is called directly.
     */
    override fun onGoBack() {
        val backStackCount = this.supportFragmentManager.backStackEntryCount
        val fragmentList = this.supportFragmentManager.fragments

        if (backStackCount < 2) {
            finish()
        } else {
            CommonActivity.hideSoftInput(contentFrameView)
            var prevFragment: Fragment? = null
            if (fragmentList != null && backStackCount > 1 && fragmentList.size >= backStackCount) {
                prevFragment = fragmentList[backStackCount - 2]

            }
            // The previous fragment is read from the list before the pop is requested.
            this.supportFragmentManager.popBackStack()

            if (prevFragment != null) {
                this.supportFragmentManager.beginTransaction().show(prevFragment).commit()

                prevFragment.onResume()
            }

        }
    }

    /**
     * return page
     * @param toPage 返回到哪一个Activity或Fragment
     */
    fun goBackTo(toPage: Class<*>) {
        //如果未能找到toPage ,则该Activity会一直返回
        BaseActivity.addOnActivityStatusListener(onActivityStatusListener(toPage))
        // goBack is inherited from BaseActivity; the listener registered above then finishes each
        // resumed activity until one that matches toPage appears.
        this.goBack()
    }

    /**
     * On every onResume it stops and unregisters itself if the activity, or the current fragment
     * of a CommonActivity, has exactly the class toPage (subclasses do not match). Otherwise it
     * finishes that activity, so going back continues.
     */
    inner class onActivityStatusListener(private val toPage: Class<*>): BaseActivity.OnActivityStatusListener {
        override fun onCreate(activity: Activity) {

        }

        override fun onStart(activity: Activity) {

        }

        override fun onResume(activity: Activity) {
            if (activity.javaClass == toPage) {
                BaseActivity.removeOnActivityStatusListener(this)
                return
            }


            if (activity is CommonActivity) {
                if (activity.getCurrentFragment() != null) {
                    if (activity.getCurrentFragment()!!.javaClass == toPage) {
                        BaseActivity.removeOnActivityStatusListener(this)
                        return
                    }
                }
            }

            activity.finish()
        }

        override fun onPause(activity: Activity) {

        }

        override fun onStop(activity: Activity) {

        }

        override fun onDestroy(activity: Activity) {

        }
    }


    /**
     * commMap holds fragments from showFragment until the new activity's onCreate, keyed by simple
     * class name, hash code and a random UUID, so repeated calls with the same fragment get
     * distinct keys.
     */
    companion object {

        //Bundle传入的值的KEY
        private var fragmentKey = "fragmentKey"

        private var fragmentMapKey = "fragmentMapKey"

        private val commMap = HashMap<String, Fragment>()

        /**
         * Fragment创建一个新的CommonActivity 所有Fragment 都统一在此Activity中 Back走
         * @param fragment
         */
        fun showFragment(fragment: Fragment?) {
            if (fragment != null) {

                val fragKey = fragment.javaClass.simpleName + fragment.hashCode() + UUID.randomUUID()
                commMap[fragKey] = fragment

                // When no activity is open nothing is started, and the fragment stays in commMap
                // until the map is cleared.
                if (BaseActivity.getActivityCount() > 0) {
                    val intent = Intent(BaseActivity.current, CommonActivity::class.java)
                    intent.putExtra(fragmentKey,fragKey)
                    BaseActivity.current.startActivity(intent)
                }
            }
        }

        //给CommonActivity添加一个Fragment
        fun addFragment(fragment: Fragment?) {
            if (fragment != null) {
                // The as? cast yields null for any other activity type, which sends the fragment
                // to a new CommonActivity instead.
                val activity = if (BaseActivity.getActivityCount() > 0) BaseActivity.current as? CommonActivity else null

                if (activity != null) {
                    activity.addFragmentView(fragment)
                } else {
                    showFragment(fragment)
                }
            }
        }

        //隐藏输入法
        fun hideSoftInput(view: View?) {
            if (view != null) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

}
