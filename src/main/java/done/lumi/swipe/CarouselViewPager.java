/*
 * ViewPager that shows one brick per page as fragments and shrinks and darkens pages as they move
 * away from the center. Its two adapters take pages either from a brick array or from a Timeline.
 * Both extend a base adapter that tracks the current primary fragment and recreates every page on
 * each data change. The transformer styles each page as it scrolls, and on Lollipop and later it
 * uses a hardware layer with a color filter.
 */
package done.lumi.swipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.timeline.Timeline;

/**
 * Handles the view that hosts the carousel (ViewPager).
 */
public class CarouselViewPager extends ViewPager {

    public CarouselViewPager(Context context) {
        super(context);
        init();
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps one page on each side of the current page alive; true in setPageTransformer draws
        // the pages in reverse order.
        this.setOffscreenPageLimit(1);
        setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * A PagerAdapter that creates page fragments from an array of bricks.
     */
    public static class BrickListSlidePagerAdapter extends BaseSlidePagerAdapter {

        /**
         * Starts empty, so getCount is 0 until setBricks is called.
         */
        private Brick[] bricks = new Brick[0];

        public BrickListSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.create(bricks[position], false, true);
        }

        @Override
        public int getCount() {
            return bricks.length;
        }

        public void setBricks(Brick[] bricks) {
            // The array reference is stored as given. Because getItemPosition returns
            // POSITION_NONE, notifyDataSetChanged rebuilds every page.
            this.bricks = bricks;
            notifyDataSetChanged();
        }
    }

    /**
     * A PagerAdapter that exposes the content of the given timeline.
     */
    public static class TimelineSlidePagerAdapter extends BaseSlidePagerAdapter {

        private final Timeline timeline;

        public TimelineSlidePagerAdapter(FragmentManager fm, Timeline timeline) {
            super(fm);
            this.timeline = timeline;
        }

        @Override
        public Fragment getItem(int position) {
            // Only Site timelines show their actions and indicator; every other timeline type
            // passes true.
            boolean hideActionsAndIndicator = timeline.getType() != TimelineType.Site;
            return PageFragment.create(timeline.get(position), false, hideActionsAndIndicator);
        }

        @Override
        public int getCount() {
            return timeline.size();
        }
    }

    /**
     * Base class for PagerAdapters hosting page fragments.
     */
    public static abstract class BaseSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set from setPrimaryItem and null until the pager first reports a primary item.
         */
        private PageFragment primaryFragment;

        public BaseSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /** @return the current primary page fragment */
        public PageFragment getPrimaryFragment() {
            return primaryFragment;
        }

        /**
         * Makes all pages get recreated on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast runs only when the object changes, so every page object must be a
            // PageFragment, which both subclasses' getItem return.
            if (getPrimaryFragment() != object) {
                primaryFragment = ((PageFragment)object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    private static class ZoomOutPageTransformer implements PageTransformer {
        private final Paint paint = new Paint();

        @Override
        public void transformPage(View page, float position) {
            // Pages a full page width or more from the center are reset: the hardware layer is
            // removed and the filter is set with factor 0. Closer pages are scaled and filtered by
            // distance.
            if (position <= -1.0F || position >= 1.0F) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    setHardwareLayer(page, false);
                    applyDesaturation(page, 0);
                }
            } else {
                // Example: at position 0.05 the scale is max(0.9, 0.95) = 0.95 and the filter
                // factor is 0.95. At 0.5 both are clamped, to 0.9 and 0.75.
                final float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    setHardwareLayer(page, true);
                    applyDesaturation(page, Math.max(0.75f, 1 - Math.abs(position)));
                }
            }
        }

        /**
         * The first matrix adds -255 + v*255 to the red, green and blue channels: 0 when v is 1,
         * and -63.75 when v is 0.75. postConcat then applies setSaturation(v) after this
         * darkening.
         */
        @TargetApi(17)
        private void applyDesaturation(View page, float v) {
            // Darken by the given factor
            float[] cm = new float[]
                    {
                            1,0,0,0,-255 + v*255,
                            0,1,0,0,-255 + v*255,
                            0,0,1,0,-255 + v*255,
                            0,0,0,1,0
                    };

            // saturation manipulation
            ColorMatrix s = new ColorMatrix(cm);
            ColorMatrix cm2 = new ColorMatrix();
            cm2.setSaturation(v);
            s.postConcat(cm2);

            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(s);
            paint.setColorFilter(cf);
            // The paint takes effect through the hardware layer that transformPage enables just
            // before this call.
            page.setLayerPaint(paint);
        }

        private static void setHardwareLayer(View page, boolean enable) {
            int layerType = enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;

            page.setLayerType(layerType, null);
        }
    }
}
