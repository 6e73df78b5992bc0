/*
 * Avatar view that draws an optional badge over its bottom-right corner after the rounded image is
 * drawn. setBadge picks the badge and its color. onDraw sizes the badge from the canvas width and
 * draws a two-tone circle for LIKE and SKIP or a bitmap icon for the other types. The paint and
 * the icon cache are static, so all avatars share them.
 */
package done.lumi.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import done.lumi.R;

public class AvatarImageView extends AsyncRoundedImageView {
  private static final Paint circlePaint = new Paint();
  /**
   * Icon drawables keyed by resource id, loaded once and then reused by every instance.
   */
  private static final Map<Integer, BitmapDrawable> drawableCache;

  static {
    circlePaint.setAntiAlias(true);
    drawableCache = new HashMap<>();
  }

  private int badgeColor;
  private BadgeType badge = null;

  public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AvatarImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AvatarImageView(Context context) {
    this(context, null);
  }

  public void setBadge(BadgeType badge) {
    this.badge = badge;
    if (this.badge == BadgeType.LIKE) {
      badgeColor = getResources().getColor(R.color.green_button);
    } else {
      badgeColor = getResources().getColor(R.color.grey_button);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The badge radius is a sixth of the width and the white ring a third of that: a 120 px canvas
    // gives radius 20 and ring 6.
    int radius = (int) (canvas.getWidth() / 6F);
    int ring = radius / 3;

    if (badge != null) {
      switch (badge) {
        case SKIP:
        case LIKE:
          drawBadgeCircle(canvas, radius, ring);
          break;
        case TWITTER:
          drawBadgeIcon(canvas, radius, ring, R.drawable.ic_twitter_badge);
          break;
        case EMAIL:
          drawBadgeIcon(canvas, radius, ring, R.drawable.ic_email_badge);
          break;
        case SMS:
          drawBadgeIcon(canvas, radius, ring, R.drawable.ic_sms_badge);
          break;
        default:
          break;
      }
    }
  }

  private void drawBadgeIcon(Canvas canvas, int radius, int ring, int resId) {
    BitmapDrawable drawable = loadBadgeDrawable(resId);

    float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
    // With radius 20 and ring 6 the icon is 52 px wide. Its right and bottom edges sit ring pixels
    // past the canvas edge, and its height follows the drawable's aspect ratio.
    float size = (radius + ring) * 2;

    int x2 = canvas.getWidth() + ring;
    int y2 = canvas.getHeight() + ring;
    int x1 = x2 - (int) size;
    int y1 = y2 - (int) (size / aspectRatio);

    canvas.drawBitmap(drawable.getBitmap(), null, new Rect(x1, y1, x2, y2), null);
  }

  private BitmapDrawable loadBadgeDrawable(int resId) {
    BitmapDrawable drawable = drawableCache.get(resId);
    if (drawable != null) {
      return drawable;
    }
    drawable = (BitmapDrawable) getContext().getResources().getDrawable(resId);
    drawableCache.put(resId, drawable);
    return drawable;
  }

  private void drawBadgeCircle(Canvas canvas, int radius, int ring) {
    int x = canvas.getWidth() - radius;
    int y = canvas.getHeight() - radius;

    // The shared paint is recolored before each circle: a white disc of radius plus ring is drawn
    // first, then the badge color on top, which leaves a white ring. On a 120 px canvas both
    // circles are centred at (100, 100), with radii 26 and 20.
    circlePaint.setColor(0xFFFFFFFF);
    canvas.drawCircle(x, y, radius + ring, circlePaint);

    circlePaint.setColor(badgeColor);
    canvas.drawCircle(x, y, radius, circlePaint);
  }

  public enum BadgeType {
    LIKE, SKIP, TWITTER, EMAIL, SMS
  }
}
