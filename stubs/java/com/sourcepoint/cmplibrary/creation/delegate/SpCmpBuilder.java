/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary.creation.delegate;

import android.app.Activity;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

public class SpCmpBuilder {
    private Activity activity;
    private SpClient spClient;
    private SpConfig spConfig;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SpClient getSpClient() {
        return spClient;
    }

    public void setSpClient(SpClient spClient) {
        this.spClient = spClient;
    }

    public SpConfig getSpConfig() {
        return spConfig;
    }

    public void setSpConfig(SpConfig spConfig) {
        this.spConfig = spConfig;
    }
}
