package done.lumi.volley;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An image view that loads its image through Volley at a given target size, the bucket size
 * ImageSizing snaps to, instead of at its own measured size. A load therefore reads the same cache
 * entry that ImageManager.preloadImage fills for the same URL.
 */
public class SnappingNetworkImageView extends ImageView {
    private String url;
    private int targetWidth;
    private int targetHeight;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;

    public SnappingNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, int targetWidth, int targetHeight) {
        this.url = url;
        this.imageLoader = imageLoader;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // Loads at once. Another call with the same URL while it is loading or loaded changes
        // nothing.
        loadImage(false);
    }

    /**
     * Shown while the image loads.
     */
    public void setDefaultImageResId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    /**
     * Shown when the image fails to load.
     */
    public void setErrorImageResId(int errorImageId) {
        this.errorImageId = errorImageId;
    }

    private void loadImage(final boolean inLayoutPass) {
        // A null or empty URL cancels any load and shows the default image, or no image at all.
        if (url == null || url.isEmpty()) {
            cancelLoad();
            showDefaultImage();
            return;
        }
        // The same URL is already loading or loaded.
        if (imageContainer != null) {
            if (url.equals(imageContainer.getRequestUrl())) {
                return;
            }
            cancelLoad();
        }

        // imageLoader must be set whenever url is; setImageUrl sets both together.
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cached image answers at once; during layout it is set after the pass instead.
                if (isImmediate && inLayoutPass) {
                    // Setting a bitmap during layout would ask for another layout, so this posts
                    // and re-enters with isImmediate false.
                    post(() -> onResponse(response, false));
                } else if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    // An immediate answer without a bitmap means the image is still loading.
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error image set, the current image, usually the default one, stays.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        }, targetWidth, targetHeight);
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            // Clears any old bitmap so a recycled view shows no stale image.
            setImageBitmap(null);
        }
    }

    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    /**
     * Reloads after the view was detached and attached again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // imageContainer is only null here after a cancel, for example from onDetachedFromWindow.
        if (imageContainer == null && url != null && !url.isEmpty()) {
            loadImage(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        // The bitmap is dropped together with the request; onLayout reloads once the view is
        // attached and laid out again.
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }
}
