package com.appodeal.consent;

/**
 * Stand-in for the Appodeal consent SDK's status (see ConsentManager).
 */
public enum ConsentStatus {
    Unknown, Required, NotRequired, Obtained;

    public String getStatusName() {
        return name();
    }
}
