package com.appodeal.consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal consent form (see ConsentManager): it shows nothing, records the
 * player's answer and reports the form dismissed.
 */
public class ConsentForm {

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentManager.recordAnswer(activity);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
