/*
 * Rounded image view that hands itself to AsyncImageLoader.cancelLoad when it is removed from its
 * window; the shorter constructors just chain down to the three-argument one.
 */
package done.lumi.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

import done.lumi.utils.AsyncImageLoader;

public class AsyncRoundedImageView extends RoundedImageView {
  public AsyncRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AsyncRoundedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AsyncRoundedImageView(Context context) {
    this(context, null);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AsyncImageLoader.cancelLoad(this);
  }
}
