package com.garbevan.riddles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.games.Games;

/**
 * The start screen's leaderboards through Google Play Games.
 */
public class CustomPlayService {
	static final int RC_SIGN_IN = 9001;
	static final int RC_LEADERBOARDS = 9004;

	/**
	 * Set when the player asked for the leaderboards, so they open once sign-in has finished.
	 */
	public boolean isRating = false;

	/**
	 * Opens the leaderboards for a signed-in player; otherwise starts the sign-in for a result.
	 */
	public void showLeaderboard(Activity activity) {
		try {
			if (Games.isSignedIn(activity)) {
				isRating = false;
				activity.startActivityForResult(Games.getAllLeaderboardsIntent(), RC_LEADERBOARDS);
			} else {
				activity.startActivityForResult(Games.getSignInIntent(), RC_SIGN_IN);
			}
		} catch (ActivityNotFoundException ignored) {
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if (requestCode != RC_SIGN_IN)
			return;
		if (Games.signIn(activity, resultCode) && isRating)
			showLeaderboard(activity);
	}
}
