package com.quasalix.driver.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.TranslateAnimation
import android.widget.TextView

/**
 * A one-line ticker: each new text slides up into place from below, as the home screen headlines
 * take turns.
 */
class UpDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        val changed = text?.toString() != getText()?.toString()
        super.setText(text, type)
        // Not while the view is being built or is off screen, only for a text that changes.
        if (changed && isShown) {
            val slideUp = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
            slideUp.duration = 300
            startAnimation(slideUp)
        }
    }
}
