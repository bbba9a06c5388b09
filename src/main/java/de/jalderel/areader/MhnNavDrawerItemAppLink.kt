/*
 * Navigation drawer entry whose startActivity override opens WKioskActivity from mActivity with a
 * plain explicit intent that carries no extras.
 */
package de.jalderel.areader

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.velrotor.reader.layout.NavDrawerItemAppLink
import de.jalderel.areader.weekli.WKioskActivity

class MhnNavDrawerItemAppLink(context: Context, attrs: AttributeSet) : NavDrawerItemAppLink(context, attrs) {
    override fun startActivity() {
        val intent = Intent(mActivity, WKioskActivity::class.java)
        mActivity.startActivity(intent)
    }
}
