/*
 * A navigation drawer item that opens the SourcePoint settings screen when chosen.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import dk.velrotor.news_modules.SourcePointSettingsActivity

open class NavDrawerItemSourcepointSettings(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {
    override fun startActivity() {
        // It uses the mActivity held by the base layout.
        val intent = Intent(mActivity, SourcePointSettingsActivity::class.java)
        mActivity.startActivity(intent)
    }
}
