// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit, a sign-in service no
// registry serves). Holds the signed-in session in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    T activeSession;

    public T getActiveSession() {
        return activeSession;
    }
}
