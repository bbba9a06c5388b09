/*
 * Open navigation drawer entry whose startActivity override launches the news modules'
 * SourcePointSettingsActivity, imported under an alias, from mActivity with a plain explicit
 * intent; subclasses may override it again.
 */
package de.jalderel.areader

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.velrotor.reader.layout.NavDrawerItemSourcepointSettings
import dk.velrotor.news_modules.SourcePointSettingsActivity as MhnSourcePointSettingsActivity

open class MhnNavDrawerItemSourcepointSettings(context: Context, attrs: AttributeSet) : NavDrawerItemSourcepointSettings(context, attrs) {

    override fun startActivity() {
        val intent = Intent(mActivity, MhnSourcePointSettingsActivity::class.java)
        mActivity.startActivity(intent)
    }
}
