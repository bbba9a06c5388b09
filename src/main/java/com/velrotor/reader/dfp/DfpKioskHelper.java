/*
 * Fills a kiosk grid card with a DFP native custom-template ad. fillDfpCard picks the ad unit and
 * a listener that shows or hides the card, then calls loadCustomAd. loadCustomAd wires up the
 * card's image, web and text views, builds an AdLoader, and builds a request with optional
 * regional targeting and a non-personalized flag. When the template ad arrives, the callback shows
 * the best-matching image asset, or else an HTML URL or inline HTML in the WebView prepared by
 * setUpWebView, and reports success or failure to the card listener. Links followed inside the
 * WebView leave the app through openInBrowser.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

/**
 * Created per activity: the activity serves as the AdLoader context, and the full-span flag is
 * consulted only after an ad has loaded.
 */
public class DfpKioskHelper {
    /**
     * Custom-targeting keys sent with the ad request when regional targeting is on; their values
     * come from splitting the selected kiosk's first title id.
     */
    public static final String FOLDERID = "folderid";
    public static final String ISSUE = "issue";
    private static final String TAG = DfpKioskHelper.class.getSimpleName();
    private BaseActivity activity;
    private Boolean fullSpanEnabled;
    private VolatileResources volatileResources;

    /**
     * The VolatileResources instance is fetched from Application once here, and every later
     * resource lookup in this helper goes through it.
     */
    public DfpKioskHelper(BaseActivity activity, Boolean fullSpanEnabled) {
        this.activity = activity;
        this.volatileResources = Application.getVR();
        this.fullSpanEnabled = fullSpanEnabled;
    }

    /**
     * Listener attached to the AdLoader itself; it only logs, translating four known error codes
     * into messages and printing any other code as a number. Failures reported here never reach
     * the card listener, so the card's visibility is left unchanged.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                L.d(TAG, "Dfp ad closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                L.d(TAG, "DFP interstitial couldn't load");
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.w(TAG, "Error. Reason: " + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                L.d(TAG, "Dfp ad left app");
            }

            @Override
            public void onAdLoaded() {
                L.d(TAG, "Dfp ad loaded");
            }

            @Override
            public void onAdOpened() {
                L.d(TAG, "Dfp ad opened");
            }
        };
    }

    /**
     * Per-cell entry point: the card is made visible only after content is placed, and hidden when
     * loadCustomAd reports that no usable asset came back.
     */
    public void fillDfpCard(ViewHolder viewHolder) {
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                viewHolder.mView.findViewById(R.id.dfp_card).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Full span needs both the constructor flag and a big screen; otherwise the card
                // keeps its normal span in the grid.
                if (DfpKioskHelper.this.fullSpanEnabled && Screen.isBigScreen()) {
                    setFullSpan(viewHolder);
                }
                viewHolder.mView.findViewById(R.id.dfp_card).setVisibility(View.VISIBLE);
            }
        };

        // The unit is chosen by a resource flag, not by fullSpanEnabled. For example, a big screen
        // with kiosk_dfp_view_full_span true uses kiosk_dfp_unit_id_full, and any other
        // combination uses kiosk_dfp_unit_id_normal.
        String adUnitId = volatileResources.getBoolean(R.bool.kiosk_dfp_view_full_span) && Screen.isBigScreen()
                ? volatileResources.getString(R.string.kiosk_dfp_unit_id_full)
                : volatileResources.getString(R.string.kiosk_dfp_unit_id_normal);

        loadCustomAd(activity, adUnitId, adListener, viewHolder.mView);
    }

    /**
     * Precondition: the item's layout params must be StaggeredGridLayoutManager params, or the
     * cast throws ClassCastException.
     */
    protected void setFullSpan(ViewHolder viewHolder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    /**
     * A value lacking "://" gets an http scheme prefixed before being passed to
     * URLHelper.enrichUrl; a null url skips the prefix and is passed on as null.
     */
    private static void openInBrowser(Context context, String url) {
        if (url != null && !url.contains("://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(url)));
        context.startActivity(intent);
    }

    /**
     * Asynchronously loads an Ad with the given listener. This is where the actual loading takes place!
     *
     * @param listener an ad listener for the AdLoader.
     */
    private void loadCustomAd(Context context, String adUnitId, final AdListener listener, View view) {
        // The card layout must contain dfp_kiosk_view with image, web_view and text children; they
        // are looked up before loading so the asynchronous callbacks can capture them as finals.
        final NativeCustomKioskAdView adView = view.findViewById(R.id.dfp_kiosk_view);
        final ImageView imageView = adView.findViewById(R.id.image);
        final WebView webView = adView.findViewById(R.id.web_view);
        // Configured up front so the WebView is ready if the ad turns out to be HTML-based.
        setUpWebView(webView);
        // Only the ImageView reports clicks. It passes the asset name recorded when the ad loaded,
        // then notifies the listener if one was given.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call performClick on the custom template
                adView.performClick(adView.getAssetName());
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        final TextView textView = adView.findViewById(R.id.text);

        // Only ads built on this template reach the callback below; the trailing null passes no
        // custom click listener to the loader.
        String templateId = volatileResources.getString(R.string.kiosk_dfp_template);

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(templateId,
                        new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                L.d(TAG, "Native custom template ad loaded");
                                adView.setNativeAd(ad);
                                boolean isTablet = Screen.isBigScreen();
                                boolean isLand = Screen.isInLandscape();
                                // Names are tried from most to least specific. For example, a
                                // phone in portrait tries portrait_phone, then any_phone, then
                                // any; a landscape tablet tries landscape_tablet, then any_tablet,
                                // then any.
                                List<String> assetNames = new ArrayList<>(3);
                                assetNames.add((isLand ? "landscape" : "portrait") + "_" + (isTablet ? "tablet" : "phone"));
                                assetNames.add("any_" + (!isTablet ? "phone" : "tablet"));
                                assetNames.add("any");

                                Uri hires = null;
                                // The first name with a non-null image URI wins and is stored on
                                // adView for click reporting; URIs are present because the loader
                                // options ask for image asset URLs.
                                for (String assetName: assetNames) {
                                    NativeAd.Image image = ad.getImage(assetName);
                                    if (image != null && image.getUri() != null) {
                                        adView.setAssetName(assetName);
                                        hires = image.getUri();
                                        break;
                                    }
                                }
                                // The null default turns a missing text asset into null rather
                                // than the string "null", so the isEmpty checks below treat it as
                                // absent.
                                String htmlUrl = Objects.toString(ad.getText("html_url"), null);
                                String html = Objects.toString(ad.getText("html"), null);
                                // Content priority is image, then html_url, then inline html; each
                                // branch hides the views it does not use.
                                if (hires != null) {
                                    webView.setVisibility(View.GONE);
                                    // Loaded through the application context at the image's
                                    // original size, with an error drawable shown if the load
                                    // fails.
                                    Glide.with(Application.getAppContext())
                                            .load(hires)
                                            .apply(new RequestOptions()
                                                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                                    .error(R.drawable.ic_error_red))
                                            .into(imageView);
                                } else if (!TextUtils.isEmpty(htmlUrl)) {
                                    imageView.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    adView.setAssetName("html_url");
                                    webView.loadUrl(htmlUrl);
                                } else if (!TextUtils.isEmpty(html)) {
                                    imageView.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    adView.setAssetName("html");
                                    webView.loadData(html, "text/html", "UTF-8");
                                } else {
                                    // No usable asset: the listener gets error code 0, which hides
                                    // the card, and the return skips the headline and the SUCCESS
                                    // tag.
                                    L.d(TAG, "No image matching orientation and size");
                                    if (listener != null) {
                                        listener.onAdFailedToLoad(0);
                                    }
                                    return;
                                }
                                // The headline is optional; when it is absent, the text view is
                                // hidden rather than left empty.
                                if (!TextUtils.isEmpty(ad.getText("Headline"))) {
                                    textView.setText(ad.getText("Headline"));
                                } else {
                                    textView.setVisibility(View.GONE);
                                }
                                adView.setTag("SUCCESS");
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }
                        }, null)
                .withAdListener(createAdListener())
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .build()).build();

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        // Takes the selected kiosk's first title and splits it at the first slash. For example,
        // "abc/12" sends issue=abc and folderid=12, while an id without a slash adds no targeting.
        // The title array must have at least one entry.
        if (volatileResources.getBoolean(R.bool.use_regionalised_dfp_in_kiosk)) {
            String selectedKiosk = UserConfig.getSelectedKiosk();
            String docId = UserConfig.getTitles(selectedKiosk)[0];
            int splitIndex = docId.indexOf("/");
            if (splitIndex >= 0) {
                String issue = docId.substring(0, splitIndex);
                String folderId = docId.substring(splitIndex + 1);
                builder.addCustomTargeting(ISSUE, issue);
                builder.addCustomTargeting(FOLDERID, folderId);
            }
        }

        // npa=1 asks AdMob for non-personalized ads. It is added when tracking is off or the
        // "targeting" consent group is unchecked, so personalized ads need both to be on.
        if (!AppPrefs.Companion.instance().getTrackingEnabled() || !ConsentPreferences.Companion.instance().isConsentGroupChecked("targeting")) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Asynchronous: this returns at once, and results arrive later through the template
        // callback or the logging listener.
        adLoader.loadAd(builder.build());
    }

    /**
     * Set up the WebView with some default settings and specify the WebViewClient that'll
     * handle the WebView's requests. This method just takes care of setting up the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(final WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for HTML ads, while file and content URL access stay disabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Any navigation the page attempts is handed to openInBrowser, and returning true stops
        // the WebView from loading that URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openInBrowser(view.getContext(), url);
                return true;
            }
        });

        // When logging is on, this replaces the plain WebChromeClient set above with one that
        // writes page console messages to the log.
        if (L.isLog()) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.d(TAG, cm.message() + " -- From line " +
                            cm.lineNumber() + " of " +
                            cm.sourceId());
                    return true;
                }
            });
        }

        // Only debuggable builds on API 19 and up enable contents debugging; the call is static,
        // so it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
