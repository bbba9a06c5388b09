/*
 * Sets up a WebView card that shows a brochure widget for the region picked by the card's title.
 * setupWebViewCard configures the WebView and installs a touch listener that decides, move by
 * move, whether the parent may take the gesture. It then builds a query string from
 * VolatileResources values and hands it, together with the activity and the WebView, to
 * WISBrochureService. The touch start point is kept in fields shared between the ACTION_DOWN and
 * ACTION_MOVE calls of one gesture.
 */
package de.jalderel.areader.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.WebCardViewHolder;
import com.velrotor.reader.ui.kioskcontent.WebViewCardHelper;

import de.jalderel.areader.R;
import de.weekli.weekliwebwidgets.services.WISBrochureService;

public class ShopselWebViewCardHelper extends WebViewCardHelper {
    public BaseActivity mActivity;

    /**
     * Written on ACTION_DOWN and compared against on every later ACTION_MOVE of the same gesture.
     */
    float touchStartY=0.0f;
    float touchStartX=0;

    private final VolatileResources volatileResources;
    public ShopselWebViewCardHelper(BaseActivity activity) {
        super(activity);
        this.mActivity = activity;
        volatileResources = Application.getVR();
    }

    @Override
    public void setupWebViewCard(String title, WebCardViewHolder webCardViewHolder) {
        webCardViewHolder.mWebView.setWebChromeClient(new WebChromeClient());

        webCardViewHolder.mWebView.getSettings().setJavaScriptEnabled(true);
        webCardViewHolder.mWebCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("ceva", "Cliked");
            }
        });

        webCardViewHolder.mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent=v.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Only the gesture's first touch records an interaction, not each move.
                        TrackingUtilities.INSTANCE.trackModuleInteraction("Weekli","Weekli");
                        touchStartY = event.getY();
                        touchStartX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A move that stays within 25 pixels of the start height keeps the gesture
                        // in the WebView. For example, starting at y=100, a move to y=120 is still
                        // inside 75..125, so the parent is told not to intercept.
                        boolean insideWebCardY = touchStartY - 25 < event.getY() && event.getY() < touchStartY + 25;
                        if(insideWebCardY){
                            parent.requestDisallowInterceptTouchEvent(true);
                        }else{
                            // Outside that band, a move within 10 pixels of the start width (for
                            // example x unchanged, y=140) is treated as vertical, so the parent
                            // may intercept and scroll. A diagonal move changes nothing.
                            boolean insideWebCardX = touchStartX - 10 < event.getX() && event.getX() < touchStartX + 10;
                            if(insideWebCardX){
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // When the gesture is cancelled, interception goes back to the parent.
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }

                // Returning false lets the WebView still handle every event itself, and the
                // listener only steers the parent.
                return false;
            }
        });
        webCardViewHolder.mWebView.setBackgroundColor(Color.TRANSPARENT);
        webCardViewHolder.mWebView.setVerticalScrollBarEnabled(false);
        webCardViewHolder.mWebView.setHorizontalScrollBarEnabled(false);
        webCardViewHolder.mWebView.setFocusable(false);
        webCardViewHolder.mWebView.setFocusableInTouchMode(false);


        WISBrochureService wisBrochureService = WISBrochureService.getInstance();
        String queryString;

        String providerLogo = "&showTitle=true&providerLogo=true&providerLogoPosition=3";
        queryString = "slot=" + volatileResources.getString(R.string.weekli_slot) + "&key=" + volatileResources.getString(R.string.weekli_key) + "&config=" + volatileResources.getString(R.string.weekli_config) + providerLogo;

        // These are parallel arrays: the title at index i maps to the region code at the same
        // index.
        String[] readerRegions = volatileResources.getStringArray(R.array.weekli_region_titles);
        String[] weekliRegions = volatileResources.getStringArray(R.array.weekli_region_codes);

        String selectedWeekli="";

        // Map the card title to its Weekli region code
        for(int i = 0; readerRegions.length  > i ; i++){
            // There is no break, so if a title is repeated the later code wins, and no match
            // leaves the region empty.
            if (readerRegions[i].equals(title)) {
                selectedWeekli = weekliRegions[i];
            }
        }
        // If the title matched nothing, the widget receives an empty region.
        wisBrochureService.widget().activity(mActivity).webView(webCardViewHolder.mWebView).attrFromQueryString(queryString).region(selectedWeekli).execute();
    }


}
