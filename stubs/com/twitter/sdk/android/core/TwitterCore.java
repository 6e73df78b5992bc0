// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, a sign-in service no registry
// serves). The sign-in can't be had here: a login completes only with a session a test has set
// through setNextLogin, and reports failure otherwise.
package com.twitter.sdk.android.core;

import android.app.Activity;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private static TwitterSession nextLogin;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    /**
     * The session the next logIn completes with; it is used once.
     */
    public static void setNextLogin(TwitterSession session) {
        nextLogin = session;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public void logIn(Activity activity, Callback<TwitterSession> callback) {
        final TwitterSession session = nextLogin;
        nextLogin = null;
        if (session == null) {
            callback.failure(new TwitterException("Twitter sign-in is not available."));
            return;
        }
        sessionManager.activeSession = session;
        callback.success(new Result<TwitterSession>());
    }
}
