/*
 * Configures a drawer entry from its XML attributes and, on click, opens its url either in
 * WebActivity or through an ACTION_VIEW intent. The constructor reads the link attributes after
 * the base class has read the shared ones, so mTitle is already set and can serve as the default
 * screen title. startActivity is reached through the base class's click handling, which stores
 * mActivity first.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.ui.WebActivity;

/**
 * A drawer item that opens a web page, as its attributes say: in the app's web screen
 * (navItemUseInternalBrowser, or navItemForceUseWebView) with its title, fallback page and link
 * handling, else in the browser.
 */
public class NavDrawerItemWebLink extends NavDrawerItemLayout {
    protected String mUrl;
    protected String mFallbackUrl;
    protected String mScreenTitle;
    protected boolean mUseInternalBrowser;
    protected boolean mWebViewHandlesLinks;
    protected boolean mForceUseWebView;

    public NavDrawerItemWebLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItem);
        // Missing url attributes become empty strings, so the web screen and the intent get empty
        // strings rather than null.
        mUrl = orEmpty(a.getString(R.styleable.NavDrawerItem_navItemUrl));
        mFallbackUrl = orEmpty(a.getString(R.styleable.NavDrawerItem_navItemFallbackUrl));
        mScreenTitle = a.getString(R.styleable.NavDrawerItem_navItemScreenTitle);
        // With no screen title attribute, the item title is used, and an empty string when that is
        // missing too.
        if (mScreenTitle == null) {
            mScreenTitle = orEmpty(mTitle);
        }
        mUseInternalBrowser = a.getBoolean(R.styleable.NavDrawerItem_navItemUseInternalBrowser, false);
        mWebViewHandlesLinks = a.getBoolean(R.styleable.NavDrawerItem_navItemWebViewHandlesLinks, false);
        mForceUseWebView = a.getBoolean(R.styleable.NavDrawerItem_navItemForceUseWebView, false);
        a.recycle();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void startActivity() {
        // Forcing the web view opens the app's web screen even when the internal browser flag is
        // off.
        if (mUseInternalBrowser || mForceUseWebView) {
            WebActivity.openWebActivity(mActivity, mUrl, mFallbackUrl, mScreenTitle, mWebViewHandlesLinks, mForceUseWebView);
        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(mUrl))));
        }
    }
}
