/*
 * Adds toSendIntent, which the SDK's SharePhotoContent does not have, to turn the content into an
 * ACTION_SEND intent; the SDK's class is shared through ShareDialog itself.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook share SDK's photo content (see com.facebook.share.widget.ShareDialog).
 */
public class SharePhotoContent {
    private final ArrayList<SharePhoto> photos;
    private final ShareHashtag hashtag;
    private final Uri contentUrl;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
        hashtag = builder.hashtag;
        contentUrl = builder.contentUrl;
    }

    /**
     * Puts the content into an ACTION_SEND intent: the text, and the first photo as a bitmap.
     */
    public Intent toSendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        String text = (hashtag == null ? "" : hashtag.hashtag + " ") + (contentUrl == null ? "" : contentUrl);
        intent.putExtra(Intent.EXTRA_TEXT, text.trim());
        if (!photos.isEmpty())
            intent.putExtra("photo", photos.get(0).bitmap);
        return intent;
    }

    public static class Builder {
        private final ArrayList<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;
        private Uri contentUrl;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
