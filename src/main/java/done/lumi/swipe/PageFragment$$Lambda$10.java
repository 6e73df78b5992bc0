/*
 * Volley success listener that hands a loaded result to PageFragment.onImageLoaded, together with
 * the fragment, ImageView and View captured by create.
 */
package done.lumi.swipe;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response$Listener;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$10 implements Response$Listener {
    private final PageFragment fragment;
    private final ImageView imageView;
    private final View view;

    private PageFragment$$Lambda$10(PageFragment pageFragment, ImageView imageView, View view) {
        this.fragment = pageFragment;
        this.imageView = imageView;
        this.view = view;
    }

    public static Response$Listener create(PageFragment pageFragment, ImageView imageView, View view) {
        return new PageFragment$$Lambda$10(pageFragment, imageView, view);
    }

    @Override
    @LambdaForm$Hidden
    public void onResponse(Object obj) {
        // The cast throws ClassCastException for any result that is not a Bitmap, so this listener
        // suits only requests whose result is a Bitmap.
        PageFragment.onImageLoaded(this.fragment, this.imageView, this.view, (Bitmap) obj);
    }
}
