/*
 * Contract for push handlers: the listener passes each message's action to matchesAction, then
 * calls handle on every handler that matches.
 */
package done.lumi.gcm.handler;

import android.content.Context;
import android.os.Bundle;

import done.lumi.api.LumiApi;

public interface GcmHandler {

    void handle(Context context, LumiApi api, Bundle data);

    boolean matchesAction(String action);
}
