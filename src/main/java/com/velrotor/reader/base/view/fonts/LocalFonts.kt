/*
 * Applies a font resource, found by name in the app's package, to a TextView; any failure is
 * logged and the view keeps its current typeface.
 */
package com.velrotor.reader.base.view.fonts

import android.content.Context
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.Logging

open class LocalFonts{

    open fun obtain(context: Context,localFontName: String,title: TextView) {
        try {
            val resources:AppResources = ContextHolder.getInstance().appResources
            val packageName = context.packageName
            // An unknown name gives id 0, so getFont throws and the catch handles it.
            val targetResId = resources.getIdentifier(localFontName,"font", packageName)
            title.typeface = ResourcesCompat.getFont(context,targetResId)
        } catch (Ex:Exception){
            Logging.debug(this,"Parsing local font error in LocalFonts class")
        }
    }
}
