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
     * The onboarding list shows the Twitter login row when this is true.
     */
    public static boolean isCompanionAppInstalled(Context context) {
        return isTwitterInstalled(context);
    }

    /**
     * The onboarding list shows the Facebook login row when this is true.
     */
    public static boolean isChromeInstalled(Context context) {
        return isFacebookInstalled(context);
    }

    /**
     * The dashboard shows the Twitter login row when this is true.
     */
    public static boolean shouldShowPackageHint(Context context) {
        return isTwitterInstalled(context);
    }

    /**
     * The dashboard shows the Facebook login row when this is true.
     */
    public static boolean shouldShowPackageBanner(Context context) {
        return isFacebookInstalled(context);
    }

    public static boolean getInstalledSocialApps(Context context) {
        return isTwitterInstalled(context) || isFacebookInstalled(context);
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
