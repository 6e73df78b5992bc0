/*
 * Base for interstitial popups in the swipe stack; its helper getSwipeCount returns the stored
 * application launch count.
 */
package done.lumi.swipe.popup;

import android.content.Context;

import done.lumi.preferences.LumiPreferences;
import done.lumi.swipe.SwipeableFragment;

abstract class SwipeInterstital extends SwipeableFragment {

    protected static long getSwipeCount(Context c) {
        return LumiPreferences.forContext(c).getApplicationLaunchCount();
    }

}
