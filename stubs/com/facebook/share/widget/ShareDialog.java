package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook share SDK, which no registry here serves: show hands the content to
 * the Facebook app with an ACTION_SEND intent, and throws ActivityNotFoundException when no such
 * app is installed.
 */
public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content) {
        Intent intent = content.toSendIntent().setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            throw new ActivityNotFoundException("No Facebook app to share with");
        activity.startActivity(intent);
    }
}
