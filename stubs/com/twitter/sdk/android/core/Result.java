// Stand-in for com.twitter.sdk.android.core.Result (Twitter Kit, a sign-in service no registry
// serves). The app reads the session from the SessionManager, not from here.
package com.twitter.sdk.android.core;

/**
 * Unlike Twitter Kit's Result, this has no data field.
 */
public class Result<T> {
}
