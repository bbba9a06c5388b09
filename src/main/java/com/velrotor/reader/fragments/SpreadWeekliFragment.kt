/*
 * Shows one spread as a Weekli brochure widget in a WebView, or a fallback text when the widget
 * can't run. newInstance puts the spread into the arguments; onCreate reads it back and opens the
 * private "weekli" preferences. onViewCreated then reads the region, query attributes and slot key
 * from those preferences. The widget starts only when region and query attributes are stored and
 * the network is up; otherwise the WebView is hidden and the fallback text is shown.
 */
package com.velrotor.reader.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.view.CheckModuleTitle

import de.weekli.weekliwebwidgets.services.WISBrochureService

class SpreadWeekliFragment : AbstractSpreadFragment() {
    private var spread: Spread? = null
    private val checkTitle = CheckModuleTitle()

    var startY: Float = 0f
    var startX: Float = 0f


    companion object {
        const val EXTRA_SPREAD = "extra_spread"
        const val EXTRA_PROVISIONALS = "extra_provisionals"

        /**
         * Arguments survive the system recreating the fragment, so the spread is passed in the
         * bundle rather than through a constructor.
         */
        fun newInstance(spread: Spread): SpreadWeekliFragment {
            val fragment = SpreadWeekliFragment()
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_SPREAD, spread)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Assigned in onCreate, which runs before onViewCreated reads it.
     */
    lateinit var sharedPreferences: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the bundle built by newInstance; without that entry the cast fails.
        spread = arguments?.getParcelable<Parcelable>(EXTRA_SPREAD) as Spread

        sharedPreferences = requireContext().getSharedPreferences("weekli", Context.MODE_PRIVATE)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View =
            inflater.inflate(
                    R.layout.weekli_inspread_fragment,
                    container,
                    false
            )

    override fun onVisibilityChanged(isVisible: Boolean) = Unit


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val wisInSpread = WISBrochureService.getInstance()


        val webView: WebView = view.findViewById(R.id.spread_weekli_webview)


        webView.settings.javaScriptEnabled = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        webView.webViewClient = WebViewClient()

        val region = sharedPreferences.getString("region", "").toString()
        val attrFromQueryString = sharedPreferences.getString("attrFromQueryString", "").toString()
        val attrFromQuerySlotString = sharedPreferences.getString("attrFromQuerySlotString", "").toString()

        // The slot key is not checked, so an empty stored value is still passed to the widget.
        if (region.isNotEmpty() && attrFromQueryString.isNotEmpty() && NetworksUtility.isNetworkAvailable()) {
            wisInSpread
                    .widget()
                    .activity(requireActivity())
                    .webView(webView)
                    .slotKey(attrFromQuerySlotString)
                    .attrFromQueryString(attrFromQueryString)
                    .region(region)
                    .execute()
        } else {
            val textMsg = view.findViewById<TextView>(R.id.wv_webview_module_fallback_tv)
            // The WebView is hidden and the text shown only when both ids resolve in the inflated
            // layout.
            if (webView != null && textMsg != null) {
                webView.visibility = View.GONE
                textMsg.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Derives the id from the spread's hashCode, falling back to 0 when no spread is set.
     */
    override fun getItemId(): Int = spread?.hashCode() ?: 0


}
