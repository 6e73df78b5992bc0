/*
 * Typed wrappers around findViewById for a view or an activity. The result is cast to whatever
 * View subtype the caller assigns it to. The findView and findById overloads delegate to the same
 * two methods. Because the cast is unchecked, a wrong target type throws ClassCastException at the
 * caller's assignment, not here.
 */
package done.lumi.utils;

import android.app.Activity;
import android.view.View;

public final class Views {
    private Views() { }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findActivityViewById(Activity parentActivity, int viewId) {
        return (T) parentActivity.findViewById(viewId);
    }

    public static <T extends View> T findView(View parentView, int viewId) {
        return findViewById(parentView, viewId);
    }

    public static <T extends View> T findView(Activity parentActivity, int viewId) {
        return findActivityViewById(parentActivity, viewId);
    }

    public static <T extends View> T findById(View parentView, int viewId) {
        return findViewById(parentView, viewId);
    }

    public static <T extends View> T findById(Activity parentActivity, int viewId) {
        return findActivityViewById(parentActivity, viewId);
    }
}
