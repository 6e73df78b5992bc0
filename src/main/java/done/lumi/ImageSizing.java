/*
 * Picks a requested image size from the screen: a share of the screen width snapped to one of
 * three widths, with height at 0.7 of width, appended to an image URL.
 */
package done.lumi;

import android.util.DisplayMetrics;

public class ImageSizing {
    public static int getTargetWidth(DisplayMetrics metrics, float screenRatio) {
        // Example: 1080 pixels at ratio 0.5 give 540, which snaps to 400.
        int screenWidth = (int) (metrics.widthPixels * screenRatio);
        return getBucketWidth(screenWidth);
    }

    // Snaps a width to one of three fixed sizes.
    public static int getBucketWidth(int width) {
        final int bucketSmall = 150;
        final int bucketMedium = 400;
        final int bucketBig = 800;

        // Below 400 gives 150, 400 to 799 gives 400, and 800 or more gives 800.
        if (width < bucketBig) {
            if (width < bucketMedium) {
                return bucketSmall;
            } else {
                return bucketMedium;
            }
        }

        return bucketBig;
    }

    public static int getHeightForWidth(int width) {
        float heightRatio = 0.7F;
        return (int) (width * heightRatio);
    }

    public static String appendImageSize(String imageUrl, DisplayMetrics metrics, float screenRatio) {
        int bucketWidth = getTargetWidth(metrics, screenRatio);
        StringBuilder sb = new StringBuilder();
        sb.append(imageUrl);
        // Appended with an ampersand, so the URL must already contain a query string.
        sb.append("&width=");
        sb.append(bucketWidth);
        sb.append("&height=");
        sb.append(getHeightForWidth(bucketWidth));
        return sb.toString();
    }
}
