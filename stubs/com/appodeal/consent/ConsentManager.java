package com.appodeal.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal consent SDK, which no registry here serves. Consent is Required until
 * the player has answered a form, and Obtained after; the answer is kept in the app's own
 * preferences file "consent_stand_in".
 */
public class ConsentManager {
    private static ConsentStatus status = ConsentStatus.Unknown;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    static void recordAnswer(Context context) {
        prefs(context).edit().putBoolean("answered", true).apply();
        status = ConsentStatus.Obtained;
    }

    public static void requestConsentInfoUpdate(ConsentUpdateRequestParameters parameters, ConsentInfoUpdateCallback callback) {
        status = prefs(parameters.activity).getBoolean("answered", false) ? ConsentStatus.Obtained : ConsentStatus.Required;
        new Handler(Looper.getMainLooper()).post(callback::onUpdated);
    }

    public static ConsentStatus getStatus() {
        return status;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        if (status == ConsentStatus.Required)
            new ConsentForm().show(activity, listener);
        else
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void load(Context context, OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(new ConsentForm()));
    }
}
