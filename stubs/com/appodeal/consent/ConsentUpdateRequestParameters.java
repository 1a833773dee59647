package com.appodeal.consent;

import android.app.Activity;

/**
 * Stand-in for the Appodeal consent SDK's request parameters (see ConsentManager); only the
 * activity is used.
 */
public class ConsentUpdateRequestParameters {
    final Activity activity;

    public ConsentUpdateRequestParameters(Activity activity, String appKey, boolean tagForUnderAgeOfConsent, String sdk, String sdkVersion) {
        this.activity = activity;
    }
}
