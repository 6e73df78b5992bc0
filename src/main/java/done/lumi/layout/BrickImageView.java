/*
 * Image view for a brick thumbnail. It chooses the video frame or the image URL, sets matching
 * placeholder and error drawables, starts the load through ImageManager, and hides itself when
 * there is nothing to show.
 */
package done.lumi.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.fragment.bricklist.ImageManager;

public class BrickImageView extends OverlayableImageView {
  public BrickImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean bindBrick(@NonNull Brick brick, @NonNull ImageManager imageLoader, float aspectRatio) {
    // Video wins over image. The return value tells the caller whether the view is now shown.
    if (brick.hasVideo()) {
      setDefaultImageResId(R.drawable.thumbnail_video_placeholder);
      setErrorImageResId(R.drawable.thumbnail_video_placeholder);
      imageLoader.loadImage(brick.getVideoImageUrl(), this, aspectRatio);
    } else if (brick.hasImage()) {
      setDefaultImageResId(R.drawable.thumbnail_image_placeholder);
      setErrorImageResId(R.drawable.thumbnail_image_broken);
      imageLoader.loadImage(brick.getImageUrl(), this, aspectRatio);
    } else {
      setVisibility(GONE);
      return false;
    }

    setVisibility(VISIBLE);
    return true;
  }

  public boolean bindUrl(String url, @NonNull ImageManager imageLoader, float aspectRatio) {
    if (url != null) {
      // Only the error image is set here, so the default image stays whatever an earlier binding
      // left.
      setErrorImageResId(R.drawable.thumbnail_image_broken);
      imageLoader.loadImage(url, this, aspectRatio);
      setVisibility(VISIBLE);
      return true;
    }

    setVisibility(GONE);
    return false;
  }
}
