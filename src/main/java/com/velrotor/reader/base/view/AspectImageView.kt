package com.velrotor.reader.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height follows its width by aspectRatio (height / width), e.g. for issue
 * covers that are shown before their image has loaded.
 */
open class AspectImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /**
     * The default makes the height four thirds of the width, e.g. 300 px wide gives 400 px high.
     */
    var aspectRatio = 4f / 3f
        set(value) {
            field = value
            // Triggers a new measure so the new ratio takes effect.
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With no width to go by, the normal measuring applies.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The height spec is ignored; the height truncates to whole pixels.
        setMeasuredDimension(width, (width * aspectRatio).toInt())
    }
}
