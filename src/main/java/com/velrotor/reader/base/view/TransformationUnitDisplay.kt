package com.velrotor.reader.base.view

import com.velrotor.reader.base.ContextHolder

/**
 * The result truncates, e.g. "10" at density 2.75 gives 27 px.
 */
class TransformationUnitDisplay {
    /**
     * @throws NumberFormatException when dp is no number
     */
    fun dpToPx(dp: String): Int =
        (dp.toFloat() * ContextHolder.getInstance().context.resources.displayMetrics.density).toInt()
}
