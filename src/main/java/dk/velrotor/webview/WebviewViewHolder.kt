package dk.velrotor.webview

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.base.modules.ModuleViewHolder

/**
 * A web module's views: its optional title, the page and the text shown instead when offline.
 */
class WebviewViewHolder(override val view: View) : ModuleViewHolder(view) {
    /**
     * Non-null: the layout must contain this view, or making the holder fails.
     */
    val webview: WebView = view.findViewById(R.id.wv_webview_module)
    /**
     * Nullable, for layouts that leave out the title or the fallback text.
     */
    val optionalTitle: TextView? = view.findViewById(R.id.optional_title)
    val fallbackTv: TextView? = view.findViewById(R.id.wv_webview_module_fallback_tv)
}
