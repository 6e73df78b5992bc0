/*
 * Swipe-refresh layout that holds back setRefreshing calls until its first measure and then
 * applies the last requested state. It also treats a touch event as handled when the base class
 * throws IllegalArgumentException for it.
 */
package done.lumi.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImprovedSwipeRefreshLayout extends SwipeRefreshLayout {
  private boolean layoutReady = false;
  private boolean pendingRefreshing = false;

  public ImprovedSwipeRefreshLayout(Context context) {
    super(context);
  }

  public ImprovedSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      return super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      // Swallow the error and treat the event as handled.
      return true;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (!layoutReady) {
      layoutReady = true;
      // The flag is set first so that this call goes straight to the superclass instead of being
      // stored again.
      setRefreshing(pendingRefreshing);
    }
  }

  @Override
  public void setRefreshing(boolean refreshing) {
    if (layoutReady) {
      super.setRefreshing(refreshing);
    } else {
      pendingRefreshing = refreshing;
    }
  }
}
