package done.lumi.timeline;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.R;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.utils.Resources;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

/**
 * Base for topic and publisher rows. It provides the shared layout, a grayscale image, an accent
 * color from a name hash and a follow toggle.
 */
abstract class TimelineDashboardItemAdapter$RecommendationSourceViewHolder<T> extends RecyclingViewHolder<T> {
    protected final ImageManager imageManager;
    protected final InterestController interestController;
    protected final View rootView;
    protected final AsyncRoundedImageView imageView;
    protected final TextView titleView, subtitleView, detailView;
    protected final View accentView;
    protected final ToggleButton toggle;
    protected final boolean openOnClick;

    /**
     * One filter shared by all instances; saturation 0 removes all color from the image.
     */
    private static final ColorMatrixColorFilter grayscaleFilter;

    // Source images are shown desaturated.
    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    /**
     * Subclasses call this through their own class names, so topic and publisher rows share
     * item_recommendation_source.
     */
    static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_recommendation_source, parent, false);
    }

    /**
     * Filled by the first constructor call from that activity's resources, then kept for all later
     * holders; it has 17 entries.
     */
    protected static int[] colors = null;

    public TimelineDashboardItemAdapter$RecommendationSourceViewHolder(View view, Activity activity, InterestController interestController,
                                                                       ImageManager imageManager, boolean openOnClick) {
        super(view, activity);

        if (colors == null) {
            colors = new int[] {
                    Resources.getColor2(activity, R.color.listAccent0),
                    Resources.getColor2(activity, R.color.listAccent1),
                    Resources.getColor2(activity, R.color.listAccent2),
                    Resources.getColor2(activity, R.color.listAccent3),
                    Resources.getColor2(activity, R.color.listAccent4),
                    Resources.getColor2(activity, R.color.listAccent5),
                    Resources.getColor2(activity, R.color.listAccent6),
                    Resources.getColor2(activity, R.color.listAccent7),
                    Resources.getColor2(activity, R.color.listAccent8),
                    Resources.getColor2(activity, R.color.listAccent9),
                    Resources.getColor2(activity, R.color.listAccent10),
                    Resources.getColor2(activity, R.color.listAccent11),
                    Resources.getColor2(activity, R.color.listAccent12),
                    Resources.getColor2(activity, R.color.listAccent13),
                    Resources.getColor2(activity, R.color.listAccent14),
                    Resources.getColor2(activity, R.color.listAccent15),
                    Resources.getColor2(activity, R.color.listAccent16),
            };
        }

        this.imageManager = imageManager;
        this.interestController = interestController;
        this.rootView = view;
        this.imageView = Views.findViewById(view, R.id.image);
        this.titleView = Views.findViewById(view, R.id.title);
        this.subtitleView = Views.findViewById(view, R.id.caption);
        this.detailView = Views.findViewById(view, R.id.caption2);
        this.accentView = Views.findViewById(view, R.id.accent);
        this.toggle = Views.findViewById(view, R.id.checkbox);
        this.openOnClick = openOnClick;

        // Set once here because it does not depend on the bound item.
        this.imageView.setColorFilter(grayscaleFilter);
    }

    /**
     * The remainder is taken before Math.abs, so the index is always 0 to 16, even for
     * Integer.MIN_VALUE. Example: hash -20 gives -20 % 17 = -3, so index 3.
     */
    protected void applyAccentColor(int hash) {
        accentView.setBackgroundColor(colors[Math.abs(hash % colors.length)]);
    }

    protected void applyTypeface() {
        TypefaceUtils.applyTypeface(titleView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(subtitleView, TypefaceUtils.sourceSansRegularFont);
        TypefaceUtils.applyTypeface(detailView, TypefaceUtils.sourceSansRegularFont);
    }
}
