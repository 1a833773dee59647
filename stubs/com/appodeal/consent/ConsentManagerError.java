package com.appodeal.consent;

/**
 * Stand-in for the Appodeal consent SDK's error (see ConsentManager); the stand-in reports none.
 */
public class ConsentManagerError extends Exception {
}
