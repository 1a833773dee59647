package com.appodeal.consent;

/**
 * Stand-in for the Appodeal consent SDK's listener of that name (see ConsentManager).
 */
public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentManagerError error);
}
