/*
 * Wrapping row layout. onMeasure places children left to right and starts a new row when the next
 * child would not fit or the previous one asked for a break, storing each position in the child's
 * LayoutParams. onLayout then places children at those stored coordinates. Rows beyond maxRows are
 * not placed, but a child marked alwaysVisible still is, and room for it is reserved on every row.
 * When onLayout hides a child that did not fit, the overfull listener is called and then cleared.
 */
package done.lumi.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;

public class FlowLayout extends ViewGroup {
  private int horizontalSpacing;
  private int verticalSpacing;
  private int maxRows;
  private int overflowWidth = 0;
  private OverfullListener overfullListener;

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes are read by their position in the styleable array. Both spacings default to 0 and
    // the row limit defaults to unlimited.
    TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
    try {
      horizontalSpacing = styles.getDimensionPixelSize(0, 0);
      verticalSpacing = styles.getDimensionPixelSize(1, 0);
      maxRows = styles.getInteger(2, Integer.MAX_VALUE);
    } finally {
      styles.recycle();
    }
  }

  public void setOverfullListener(OverfullListener listener) {
    overfullListener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measureWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
    // Only the first alwaysVisible child is found. Its width plus the spacing is taken off the
    // usable row width, so it can always be appended to the last row.
    View alwaysVisibleChild = findOverflowChild();
    if (alwaysVisibleChild != null) {
      measureChild(alwaysVisibleChild, widthMeasureSpec, heightMeasureSpec);
      overflowWidth = alwaysVisibleChild.getMeasuredWidth();
      measureWidth -= horizontalSpacing + overflowWidth;
    }
    // In UNSPECIFIED width mode every child stays in one row.
    boolean growHeight = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

    int width = 0;
    int height = getPaddingTop();
    int currentWidth = getPaddingLeft();
    int currentHeight = 0;
    boolean newRow = false;
    boolean boundWidth = false;
    int spacing = 0;
    int rows = 1;

    for (int i = 0, count = getChildCount(); i < count; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      LayoutParams params = (LayoutParams) child.getLayoutParams();
      // Reset to 0 so that a child left unplaced keeps (0, 0), which onLayout treats as overflow.
      params.x = 0;
      params.y = 0;
      spacing = horizontalSpacing;
      // A per-child spacing read from attributes defaults to -1, which means use the layout's
      // spacing. LayoutParams made in code keep Java's default of 0 and so get no spacing.
      if (params.horizontalSpacing >= 0) {
        spacing = params.horizontalSpacing;
      }
      // Take a usable width of 300, no padding, spacing 10 and children 120 px wide. The first
      // goes at x 0 and the second at 130. The third would end at 380, so it wraps and the row
      // width becomes 250.
      if (growHeight && (newRow || currentWidth + child.getMeasuredWidth() > measureWidth)) {
        boundWidth = true;
        rows++;
        // Past maxRows the row count keeps rising but the position stops advancing. Later children
        // are skipped, and an alwaysVisible one lands after the last placed child.
        if (rows <= maxRows) {
          width = Math.max(width, currentWidth - spacing);
          currentWidth = getPaddingLeft();
          height += currentHeight + verticalSpacing;
          currentHeight = 0;
        }
      } else {
        boundWidth = false;
      }
      if (params.alwaysVisible || rows <= maxRows) {
        currentHeight = Math.max(currentHeight, child.getMeasuredHeight());
        params.x = currentWidth;
        params.y = height;
        currentWidth += child.getMeasuredWidth() + spacing;
        newRow = params.startsNewRow;
      }
    }
    // The last row's width is added only when the last child did not wrap.
    if (!boundWidth) {
      width = Math.max(width, currentWidth - spacing);
    }

    width += getPaddingRight();
    height += currentHeight + getPaddingBottom();

    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  private View findOverflowChild() {
    View child;
    for (int i = 0, count = getChildCount(); i < count; i++) {
      child = getChildAt(i);
      LayoutParams params = (LayoutParams) child.getLayoutParams();
      if (params.alwaysVisible) {
        return child;
      }
    }
    return null;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int right = 0;
    boolean removedChild = false;
    View child;
    for (int i = 0, count = getChildCount(); i < count; i++) {
      child = getChildAt(i);
      if (child.getVisibility() == VISIBLE) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Any child except the first that onMeasure left at (0, 0) or less is taken as not fitting
        // and set GONE. Children already GONE are skipped, so this method never shows them again.
        if (params.x <= 0 && params.y <= 0 && i != 0) {
          child.setVisibility(GONE);
          removedChild = true;
        } else {
          right = Math.max(right, params.x + child.getMeasuredWidth());
          child.layout(params.x, params.y, params.x + child.getMeasuredWidth(), params.y + child.getMeasuredHeight());
          child.setVisibility(VISIBLE);
        }
      }
    }

    if (removedChild && overfullListener != null) {
      OverfullListener overfullListener = this.overfullListener;
      // Listen *once*
      setOverfullListener(null);
      overfullListener.onOverfull();
    }
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return createDefaultLayoutParams();
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return layoutParamsFromAttributes(attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return layoutParamsFromParams(p);
  }

  protected LayoutParams createDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public LayoutParams layoutParamsFromAttributes(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  protected LayoutParams layoutParamsFromParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p.width, p.height);
  }

  public static interface OverfullListener {
    void onOverfull();
  }

  public static class LayoutParams extends ViewGroup.LayoutParams {
    int x;
    int y;
    public int horizontalSpacing;
    public boolean startsNewRow;
    public boolean alwaysVisible;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);

      TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
      try {
        horizontalSpacing = array.getDimensionPixelSize(1, -1);
        startsNewRow = array.getBoolean(0, false);
        alwaysVisible = array.getBoolean(2, false);
      } finally {
        array.recycle();
      }
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }
  }
}
