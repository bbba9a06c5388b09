package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A drawer item that opens another app's screen; the app's subclass names the screen in
 * startActivity.
 */
public class NavDrawerItemAppLink extends NavDrawerItemLayout {
    /**
     * No behaviour of its own; startActivity does nothing until a subclass overrides it.
     */
    public NavDrawerItemAppLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
