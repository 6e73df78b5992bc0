/*
 * Loads a URL into an AsyncRoundedImageView and uses the view's tag to track the load in flight.
 * The tag holds what ImageManager.displayImage returns, or a Request or AsyncTask. It is checked
 * to skip re-requesting a URL already shown or loading, and it is cancelled before a new
 * placeholder and load replace it.
 */
package done.lumi.utils;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader.ImageContainer;

import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;

public class AsyncImageLoader {
    public static void load(AsyncRoundedImageView image, String url,
                            ImageManager imageManager, int placeholderId) {
        // If the tag already belongs to this URL, the current image or pending request is kept as
        // is.
        if (isTagMatching(url, image)) return;

        loadPlaceholder(image, placeholderId);
        // An empty URL leaves only the placeholder; the cancelled tag is cleared so the same URL
        // can load again later.
        if (!url.isEmpty()) {
            // The url must not be null, since isEmpty is called on it. The returned handle becomes
            // the tag for later matching and cancelling.
            image.setTag(imageManager.displayImage(url, image));
        } else {
            image.setTag(null);
        }
    }

    private static boolean isTagMatching(String url, ImageView image) {
        Object tag = image.getTag();
        if (tag == null) {
            return false;
        }
        if (tag instanceof ImageContainer) {
            ImageContainer container = (ImageContainer) tag;
            return container.getRequestUrl().equals(url);
        } else if (tag instanceof Request) {
            return ((Request) tag).getUrl().equals(url);
        } else {
            return false;
        }
    }

    /**
     * How a load is cancelled depends on the tag's type. The tag is left in place, and load
     * replaces it afterwards.
     */
    public static void cancelLoad(AsyncRoundedImageView image) {
        Object tag = image.getTag();
        if (tag == null) return;

        if (tag instanceof AsyncTask) {
            ((AsyncTask) tag).cancel(true);
        } else if (tag instanceof ImageContainer) {
            ((ImageContainer) tag).cancelRequest();
        } else if (tag instanceof Request) {
            ((Request) tag).cancel();
        }
    }

    protected static void loadPlaceholder(
            AsyncRoundedImageView image, int res) {
        // The previous load is cancelled first so it cannot later replace the placeholder set
        // next.
        cancelLoad(image);
        image.setImageResource(res);
    }
}
