package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for Google Play Games, which no registry here serves. Sign-in is a screen started for
 * a result, whose OK signs the player in (kept in the preferences file "play_games_stand_in");
 * the leaderboards screen is an intent.
 */
public class Games {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
    }

    public static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean("signed_in", false);
    }

    public static Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Takes the sign-in screen's result code; returns whether the player is now signed in.
     */
    public static boolean signIn(Context context, int resultCode) {
        if (resultCode == Activity.RESULT_OK)
            prefs(context).edit().putBoolean("signed_in", true).apply();
        return isSignedIn(context);
    }

    public static Intent getAllLeaderboardsIntent() {
        return new Intent(ACTION_LEADERBOARDS);
    }
}
