package done.lumi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import done.lumi.preferences.LumiPreferences;

public class PackageUtils {
    public static boolean isTwitterInstalled(Context context){
        return isPackageInstalled(context, "com.twitter.android");
    }

    public static boolean isFacebookInstalled(Context context){
        return isPackageInstalled(context, "com.facebook.katana");
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package. Flags 0 asks for no
     * extra metadata.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks only that a Twitter auth is stored, not that it is still valid.
     */
    public static boolean hasAccessToken(Context context){
        LumiPreferences preferences = LumiPreferences.forContext(context);
        return preferences.getTwitterAuth()!=null;
    }

    /**
     * Checks only that a Facebook auth token is stored.
     */
    public static boolean hasRefreshToken(Context context){
        LumiPreferences preferences = LumiPreferences.forContext(context);
        return preferences.getFacebookAuthToken()!=null;
    }
}
