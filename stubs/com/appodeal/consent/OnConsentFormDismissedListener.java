package com.appodeal.consent;

/**
 * Stand-in for the Appodeal consent SDK's listener of that name (see ConsentManager).
 */
public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(ConsentManagerError error);
}
