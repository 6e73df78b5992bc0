/*
 * Base AsyncTask that asks the subclass for a Uri, decodes it into a Drawable on the background
 * thread through ImageUtils, and sets it on the view on the main thread. The view is held through
 * a WeakReference. A null Uri, a decode failure or a collected view each leave the current image
 * unchanged.
 */
package done.lumi.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import done.lumi.layout.AsyncRoundedImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

abstract class AsyncDrawableLoaderTask extends AsyncTask<Void, Void, Drawable> {
    protected final WeakReference<AsyncRoundedImageView> imageViewRef;
    protected final Context mContext;

    public AsyncDrawableLoaderTask(Context context, AsyncRoundedImageView imageView) {
        mContext = context;
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        return loadDrawable(params);
    }

    /**
     * The params are ignored; the image source comes only from getUri.
     */
    protected Drawable loadDrawable(Void... params) {
        Uri uri = getUri();
        if (uri == null) {
            return null;
        }
        return decodeDrawable(uri);
    }

    private Drawable decodeDrawable(Uri uri) {
        try {
            return ImageUtils.createDrawableFromUri(mContext, uri);
        } catch (IOException e) {
            Log.w("AsyncImageLoader", "Cannot load image.", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable result) {
        showDrawable(result);
    }

    protected void showDrawable(Drawable drawable) {
        if (drawable == null) return;
        // The view may have been collected while loading, in which case the result is dropped.
        ImageView image = imageViewRef.get();
        if (image != null) {
            image.setImageDrawable(drawable);
        }
    }

    protected abstract Uri getUri();
}
