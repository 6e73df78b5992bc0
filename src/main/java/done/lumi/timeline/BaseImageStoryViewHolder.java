/*
 * Shows a timeline story row that adds a brick image on top of the title, like, share, site and
 * subtitle bindings of the base holder. createView inflates the image layout, and the constructor
 * finds the image view in it. bind first runs the base binding, then loads the image through the
 * application's ImageManager.
 */
package done.lumi.timeline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.BrickImageView;
import done.lumi.utils.Views;

abstract class BaseImageStoryViewHolder extends BaseStoryViewHolder {
    private final BrickImageView brickImage;

    /**
     * This hides the base createView. A holder of this type needs this layout, because the
     * constructor looks up R.id.brick_image in it.
     */
    static View createView(final LayoutInflater layoutInflater,
                           final ViewGroup parent) {
        return layoutInflater.inflate(R.layout.timeline_story_image_item, parent, false);
    }

    BaseImageStoryViewHolder(final Activity activity,
                             final LumiApi api,
                             final View containerView) {
        super(activity, api, containerView);
        brickImage = (BrickImageView) Views.findView(containerView, R.id.brick_image);
    }

    @Override
    void bind(final TimelineType timelineType, final Brick brick, final int position) {
        super.bind(timelineType, brick, position);
        final ImageManager imageManager = LumiApplication.from(getActivity()).getImageManager();
        brickImage.bindBrick(brick, imageManager, 1.0F);

        // The listener is installed again on every bind, so a tap on the image reports the
        // position of the current bind, the same way a title tap does.
        brickImage.setOnClickListener(v -> onTitleClick(position, v));
    }

    private void onTitleClick(int position, View v) {
        onItemClick(position);
    }
}
