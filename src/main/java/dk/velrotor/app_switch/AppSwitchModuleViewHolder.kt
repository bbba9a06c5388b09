/*
 * Finds the module's three child views once in the inflated layout: the image or web view that
 * shows the button, and the text shown when offline.
 */
package dk.velrotor.app_switch

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder

class AppSwitchModuleViewHolder(override val view: View) : ModuleViewHolder(view) {

    val appSwitchWebView: WebView = view.findViewById(R.id.app_switch_web_view)
    val appSwitchImageView: ImageView = view.findViewById(R.id.app_switch_image_view)
    val appSwitchTextViewFallBack: TextView = view.findViewById(R.id.app_switch_module_fallback_tv)

}
