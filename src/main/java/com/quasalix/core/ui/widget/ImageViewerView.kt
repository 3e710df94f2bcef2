package com.quasalix.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The image of one gallery page in ImageViewerActivity, shown whole and centred.
 */
class ImageViewerView : ImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleType = ScaleType.FIT_CENTER
    }
}
