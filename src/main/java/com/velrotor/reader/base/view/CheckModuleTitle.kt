package com.velrotor.reader.base.view

import android.view.View
import android.widget.TextView

/**
 * Shows a module's title in its title view, or hides the view when the module has no title.
 */
class CheckModuleTitle {
    fun check(moduleTitle: String?, titleView: TextView?) {
        // A null view is allowed, and nothing happens.
        titleView ?: return
        titleView.text = moduleTitle
        // A null or blank title hides the view instead of leaving an empty gap.
        titleView.visibility = if (moduleTitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
