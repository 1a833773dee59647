package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal ads SDK, which no registry here serves. No ad network is reached:
 * initialize makes its ad types loaded, banners and interstitials draw nothing, and a rewarded
 * video runs its callbacks at once as if it had been watched to the end.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static int initialized = 0;
    private static int loaded = 0;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initialized |= adTypes;
        loaded |= adTypes;
    }

    public static boolean isInitialized(int adType) {
        return (initialized & adType) == adType;
    }

    public static boolean isLoaded(int adType) {
        return (loaded & adType) == adType;
    }

    /**
     * Loads an ad of an initialized type again.
     */
    public static void cache(Activity activity, int adTypes) {
        loaded |= adTypes & initialized;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * A shown interstitial is used up until it is cached again; a loaded rewarded video reports
     * shown, finished and closed on the main thread.
     */
    public static void show(Activity activity, int adType) {
        if (!isLoaded(adType))
            return;
        if (adType == INTERSTITIAL)
            loaded &= ~INTERSTITIAL;
        final RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
        if (adType == REWARDED_VIDEO && callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callbacks.onRewardedVideoShown();
                callbacks.onRewardedVideoFinished(10, "diamonds");
                callbacks.onRewardedVideoClosed(true);
            });
        }
    }

    public static void hide(Activity activity, int adType) {
    }
}
