/*
 * Keeps the hashtag in a package-private field, where the SDK's ShareHashtag exposes it through
 * getHashtag().
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook share SDK's hashtag (see com.facebook.share.widget.ShareDialog).
 */
public class ShareHashtag {
    final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
