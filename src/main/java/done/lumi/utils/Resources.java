package done.lumi.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class Resources {
    /**
     * A helper method that runs Resources.getColor with the right signature based on
     * the API version.
     *
     * @param view The view from which Context is retrieved.
     * @param id A color resource ID.
     * @return The corresponding integer value of the given color resource.
     */
    public static int getViewColor(View view, int id) {
        return getColor2(view.getContext(), id);
    }

    /**
     * From API 23 the overload takes a Theme. Passing null resolves the color without a theme. The
     * one-argument form is only reached below API 23.
     */
    public static int getColor2(Context ct, int id){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here, getColor has a different signature and a theme.
            return ct.getResources().getColor(id, null);
        } else {
            return ct.getResources().getColor(id);
        }
    }

    public static int getColor(Context ct, int id) {
        return getColor2(ct, id);
    }

    /**
     * A helper method that runs Resources.getDrawable with the right signature based on
     * the API version.
     *
     * @param view The view from which Context is retrieved.
     * @param id A drawable resource ID.
     * @return The corresponding drawable of the given drawable resource.
     */
    public static <T extends Drawable> T getViewDrawable(View view, int id) {
        return getDrawable(view.getContext(), id);
    }

    /**
     * Unchecked cast. If T does not match the resource's drawable type, the ClassCastException is
     * thrown at the caller's assignment, not here.
     */
    public static <T extends Drawable> T getDrawable(Context ct, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here, getDrawable has a different signature and a theme.
            return (T) ct.getResources().getDrawable(id, null);
        } else {
            return (T) ct.getResources().getDrawable(id);
        }
    }
}
