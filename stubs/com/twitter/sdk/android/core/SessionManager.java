// Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit, a sign-in service no
// registry serves). Holds the signed-in session in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
