package done.lumi.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import done.lumi.volley.SnappingNetworkImageView;

/**
 * A network image view that can draw an icon, such as a play button, over its image.
 */
public class OverlayableImageView extends SnappingNetworkImageView {
  private Drawable overlayIcon;
  private OverlayIconPosition overlayIconPosition = OverlayIconPosition.CENTER;

  public OverlayableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Null removes the icon.
   */
  public void setOverlayIcon(Drawable icon) {
    overlayIcon = icon;
    // Redraw so that the change shows at once.
    invalidate();
  }

  public void setOverlayIconPosition(OverlayIconPosition position) {
    overlayIconPosition = position;
    invalidate();
  }

  /**
   * Sets the bottom margin in pixels. A negative value lets the view below draw over the lower
   * edge of the image.
   */
  public void setOverdraw(int overdraw) {
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams) params).bottomMargin = overdraw;
      // Setting the params again makes the new margin take effect. Other kinds of params leave the
      // view unchanged.
      setLayoutParams(params);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (overlayIcon == null) {
      return;
    }

    // An icon without its own size is drawn at a third of the shorter side.
    int width = overlayIcon.getIntrinsicWidth();
    int height = overlayIcon.getIntrinsicHeight();
    if (width <= 0 || height <= 0) {
      // For example, a 300 by 180 view gives a 60 by 60 icon.
      width = height = Math.min(getWidth(), getHeight()) / 3;
    }

    int left;
    int top;
    if (overlayIconPosition == OverlayIconPosition.BOTTOM_LEFT_CORNER) {
      left = getPaddingLeft();
      // The icon sits on the bottom padding edge, flush with the left padding.
      top = getHeight() - getPaddingBottom() - height;
    } else {
      // Centring uses the full size and ignores padding. For example, width 300 and icon 60 give
      // left 120.
      left = (getWidth() - width) / 2;
      top = (getHeight() - height) / 2;
    }
    overlayIcon.setBounds(left, top, left + width, top + height);
    overlayIcon.draw(canvas);
  }

  public enum OverlayIconPosition {
    CENTER, BOTTOM_LEFT_CORNER
  }
}
