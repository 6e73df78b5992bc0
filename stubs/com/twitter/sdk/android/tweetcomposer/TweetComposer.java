// Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter Kit, which no registry
// serves). The composer intent is a plain text share, which the Twitter app and others accept.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

public class TweetComposer {

    public static class Builder {
        private String text;

        /**
         * Ignored here; the real builder uses it.
         */
        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
    }
}
