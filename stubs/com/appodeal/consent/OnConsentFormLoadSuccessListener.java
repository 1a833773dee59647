package com.appodeal.consent;

/**
 * Stand-in for the Appodeal consent SDK's listener of that name (see ConsentManager).
 */
public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
