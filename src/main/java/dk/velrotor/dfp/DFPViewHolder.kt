package dk.velrotor.dfp

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.dfp.NativeCustomKioskAdView

/**
 * The views of an ad module (layout dfp_module_layout): its title, and the ad view with the image,
 * web view and headline a template ad shows in (a banner replaces them).
 */
class DFPViewHolder(view: View) : ModuleViewHolder(view) {
    /**
     * All views are looked up here. The layout must hold every id, or building the holder throws.
     */
    val dfpView: View = view.findViewById(R.id.dfp_view)
    val moduleTitle: TextView = view.findViewById(R.id.dfp_module_title)
    val loadingIcon: ContentLoadingProgressBar = view.findViewById(R.id.dfp_loading)
    val nativeAdView: NativeCustomKioskAdView = view.findViewById(R.id.dfp_kiosk_view)
    val imageView: ImageView = view.findViewById(R.id.image)
    val webView: WebView = view.findViewById(R.id.web_view)
    val textView: TextView = view.findViewById(R.id.text)
}
