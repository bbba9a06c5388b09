package com.velrotor.reader.base.fragment

import androidx.fragment.app.Fragment

/**
 * A spread shown by the spread view (SpreadActivity), one page of its pager.
 */
abstract class AbstractSpreadFragment : Fragment() {
    /** The spread view tells each shown spread whether it is now the one in view. */
    open fun onVisibilityChanged(isVisible: Boolean) = Unit

    /** Which spread this is: equal for the fragments of one spread. */
    abstract fun getItemId(): Int
}
