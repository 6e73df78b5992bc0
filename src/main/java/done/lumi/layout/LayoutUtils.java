/*
 * Static helpers for views: unit conversion, screen size class, scroll position checks, fragment
 * and activity liveness, an app bar fling on a toolbar tap, and enlarging a touch area through a
 * TouchDelegate built after the first layout. They keep no state apart from the shared
 * leftShiftModifier.
 */
package done.lumi.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import done.lumi.activity.LumiActivity;

public class LayoutUtils {
  /**
   * Shared modifier for expandTouchArea that keeps only the right quarter of the rectangle.
   */
  public static final RectModifier leftShiftModifier = rect -> shiftRectLeft(rect);

  private static void shiftRectLeft(Rect rect) {
    int right = rect.right;
    int left = rect.left;
    // The left edge moves three quarters of the way to the right edge: left 0 and right 200 give
    // left 150.
    rect.left = (left + right * 3) / 4;
  }

  public static float dipToPixels(Context context, float pixelsXdpi) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsXdpi, metrics);
  }

  /**
   * Same conversion as dipToPixels, and dpToPx forwards here. At density 2, 16 dp gives 32 px.
   */
  public static float dipToPx(Context context, float pixelsXdpi) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsXdpi, metrics);
  }

  public static float dpToPx(Context context, float dp) {
    return dipToPx(context, dp);
  }

  /**
   * The inverse of dipToPx. For example, 32 px at density 2 gives 16 dp.
   */
  public static float pxToDp(Context context, float px) {
    return px / context.getResources().getDisplayMetrics().density;
  }

  /**
   * True on screens of the large size class or bigger.
   */
  public static boolean isLargeLayout(Activity activity) {
    int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static int maxScrollRange(NestedScrollView scrollView) {
    int height = scrollView.getHeight();
    int childHeight = scrollView.getChildAt(0).getHeight();
    // Uses the first child's height, floored at 0 so content shorter than the view gives 0 rather
    // than a negative range. A 1500 px child in a 1000 px view gives 500.
    return Math.max(childHeight - height, 0);
  }

  public static float scrollFraction(NestedScrollView scrollView) {
    int scrollY = scrollView.getScrollY();
    int maxScrollY = maxScrollRange(scrollView);
    // Guards the division when nothing can scroll. A scrollY of 250 in a 500 range gives 0.5.
    return maxScrollY == 0 ? 0 : (float) scrollY / (float) maxScrollY;
  }

  public static boolean isAtTop(RecyclerView rv) {
    // Expects a LinearLayoutManager and margin layout params on the first child. An empty list
    // counts as being at the top.
    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
    View firstView = rv.getChildAt(0);
    if (firstView != null) {
      int top = lm.getDecoratedTop(firstView);
      int topMargin = ((ViewGroup.MarginLayoutParams) firstView.getLayoutParams()).topMargin;
      // At the top means the adapter's first item is the first visible one and its decorated top
      // minus its top margin is exactly 0.
      boolean isAtTop = lm.findFirstVisibleItemPosition() == 0 && top - topMargin == 0;
      return isAtTop;
    }

    return true;
  }

  /*
  Handy methods to check if a (support) fragment is still alive.
   */
  public static boolean isSupportFragmentAlive(Fragment f) {
    return f != null && f.getActivity() != null && !f.getActivity().isFinishing()
        && !f.isRemoving() && !f.isDetached() && f.isAdded();
  }

  public static boolean isFragmentReady(Fragment f) {
    return isSupportFragmentAlive(f);
  }

  public static boolean isFragmentAlive(android.app.Fragment f) {
    return f != null && f.getActivity() != null && !f.getActivity().isFinishing()
        && !f.isRemoving() && !f.isDetached() && f.isAdded();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static boolean isActivityAlive(@Nullable Activity a) {
    boolean alive = a != null && !a.isFinishing();

    // isDestroyed is checked only for LumiActivity instances. Any other activity counts as alive
    // whenever it exists and is not finishing.
    if (!alive || !(a instanceof LumiActivity)) {
      return alive;
    }

    return !((LumiActivity) a).isDestroyed();
  }

  /**
   * Makes a tap on the collapsing toolbar fling the app bar.
   */
  public static void bindToolbarClick(final CollapsingToolbarLayout toolbar, final CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
    toolbar.setOnClickListener(view -> flingAppBar(appBarLayout, coordinatorLayout, view));
  }

  private static void flingAppBar(@NonNull AppBarLayout appBarLayout, final CoordinatorLayout coordinatorLayout, View view) {
    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
    if (behavior != null) {
      // Flings only when the app bar has an AppBarLayout.Behavior. It passes a null target, a
      // fixed vertical velocity and consumed as true.
      behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0F, 10000F, true);
    }
  }

  /**
   * Routes touches inside the hit rect of hitTarget, as changed by the modifier,
   * to delegateSource.
   */
  public static void expandTouchArea(final View delegateSource, final View hitTarget, final RectModifier modifier) {
    delegateSource.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect hitRect = new Rect();
        hitTarget.getHitRect(hitRect);
        // The hit rect is in the parent's coordinates. Moving it to the origin puts it in
        // hitTarget's own coordinates, which its TouchDelegate uses.
        hitRect.offset(-hitRect.left, -hitRect.top);
        modifier.modify(hitRect);

        // The delegate is built on the first layout and the listener is then removed, so later
        // size changes do not update the area.
        TouchDelegate touchDelegate = new TouchDelegate(hitRect, delegateSource);
        hitTarget.setTouchDelegate(touchDelegate);

        // At this point we can remove the layout listener.
        delegateSource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  public interface RectModifier {
    void modify(Rect rect);
  }
}
