/*
 * Hosts one inflated layout at the bottom of a full-window dialog, sliding it in on show and out
 * before the dialog really closes. Only the layout-resource setContentView is accepted, and it
 * must run before show or dismiss, which dereference contentView. A close takes two dismiss calls:
 * the first starts the exit animation, and the second comes from the animation's end and closes
 * the dialog.
 */
package com.quasalix.core.ui.comm

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.quasalix.core.R

open class BottomDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private val containerView: FrameLayout
    private var contentView: View? = null
    protected val inAnimation: Animation
    protected val outAnimation: Animation
    /**
     * Set while the exit animation runs, so repeated dismiss calls don't restart it.
     */
    private var closing = false

    init{


        inAnimation = AnimationUtils.loadAnimation(context, R.anim.common_slide_in_bottom)
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.common_slide_out_bottom)

        containerView = FrameLayout(context)
        containerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Calls the superclass directly because this class's view-based setContentView overloads
        // throw.
        super.setContentView(containerView)
        // Stretches the window to fill the screen, so Gravity.BOTTOM places the content at the
        // screen's bottom edge.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @Deprecated("")
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("setContentView is not supported")
    }

    @Deprecated("")
    override fun setContentView(view: View) {
        throw UnsupportedOperationException("setContentView is not supported")
    }

    override fun setContentView(layoutResID: Int) {
        // With a non-null root, inflate attaches the layout to containerView and returns that
        // root, so contentView, the gravity and the click listener below all apply to
        // containerView.
        contentView = LayoutInflater.from(context).inflate(layoutResID, containerView)
        val lp = contentView!!.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.BOTTOM
        // A tap that reaches this view dismisses with the exit animation.
        contentView!!.setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()
        contentView!!.visibility = View.VISIBLE
        contentView!!.startAnimation(inAnimation)
    }

    override fun dismiss() {
        if (!closing) {
            if (contentView!!.visibility == View.VISIBLE) {
                closing = true
                outAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        closing = false
                        // GONE makes the following dismiss() take the else branch and call
                        // super.dismiss.
                        contentView!!.visibility = View.GONE
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                contentView!!.startAnimation(outAnimation)
            } else {
                super.dismiss()
            }
        }
    }


}
