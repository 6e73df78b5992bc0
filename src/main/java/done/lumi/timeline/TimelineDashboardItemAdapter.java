package done.lumi.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.viewholder.HeaderViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder$ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

/**
 * Adapter for the timeline dashboard list. It maps view types 0 to 7 to holders and keeps the
 * newest Twitter and Facebook login holders so activity results can reach them.
 */
class TimelineDashboardItemAdapter extends SimpleRecyclingAdapter {
    /**
     * Reassigned each time a view type 4 holder is created, so only the newest one receives
     * activity results. Stays null until such a row exists.
     */
    private TimelineDashboardItemAdapter$TwitterLoginViewHolder twitterLoginViewHolder;
    private TimelineDashboardItemAdapter$FacebookLoginViewHolder facebookLoginViewHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private final Activity mActivity;
    private final InterestController interestController;
    private final ImageManager imageManager;
    private final boolean openOnClick;

    public TimelineDashboardItemAdapter(Activity activity, ImageManager imageManager,
                                        InterestController controller, List<RecyclingViewHolder$ListItem> items, boolean openOnClick) {
        super(items);
        this.mActivity = activity;
        this.interestController = controller;
        this.imageManager = imageManager;
        this.openOnClick = openOnClick;
    }

    /**
     * The host must call this from its own onActivityResult, or the Twitter and Facebook login
     * rows never see their results. Each null check skips a row that has not been created yet.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (twitterLoginViewHolder != null) {
            twitterLoginViewHolder.onActivityResult(requestCode, resultCode, intent);
        }
        if (facebookLoginViewHolder != null) {
            facebookLoginViewHolder.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * View types: 0 add button, 1 topic, 2 publisher, 3 header, 4 Twitter login, 5 Facebook login,
     * 6 profile button, 7 profile stats. Any other type returns null.
     */
    public RecyclingViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 2: {
                View view = TimelineDashboardItemAdapter$PublisherViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter$PublisherViewHolder(view, mActivity, interestController, imageManager, openOnClick);
            }
            case 1: {
                View view = TimelineDashboardItemAdapter$TopicViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter$TopicViewHolder(view, mActivity, interestController, imageManager, openOnClick);
            }
            case 3: {
                int colorPrimary = mActivity.getResources().getColor(R.color.primary);
                View view = HeaderViewHolder.inflateWithColor(inflater, parent, colorPrimary);
                return new HeaderViewHolder(view, mActivity);
            }
            case 4: {
                View view = TimelineDashboardItemAdapter$TwitterLoginViewHolder.inflate(inflater, parent);
                // Stored before returning so onActivityResult can forward to this holder.
                twitterLoginViewHolder = new TimelineDashboardItemAdapter$TwitterLoginViewHolder(view, this, mActivity, interestController);
                return twitterLoginViewHolder;
            }
            case 5: {
                View view = TimelineDashboardItemAdapter$FacebookLoginViewHolder.inflate(inflater, parent);
                facebookLoginViewHolder = new TimelineDashboardItemAdapter$FacebookLoginViewHolder(view, this, mActivity, interestController);
                return facebookLoginViewHolder;
            }
            case 0: {
                View view = TimelineDashboardItemAdapter$AddButtonViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter$AddButtonViewHolder(view, mActivity, interestController, imageManager);
            }
            case 6: {
                View view = TimelineDashboardItemAdapter$ProfileButtonViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter$ProfileButtonViewHolder(view, mActivity, interestController.getApi());
            }
            case 7: {
                View view = TimelineDashboardItemAdapter$ProfileStatsViewHolder.inflate(inflater, parent);
                return new TimelineDashboardItemAdapter$ProfileStatsViewHolder(view, mActivity, interestController);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Both login callbacks reload interests so the list reflects the newly connected account.
     */
    public void onTwitterLogin() {
        interestController.loadInterests();
    }

    public void onFacebookLogin() {
        interestController.loadInterests();
    }

    // Formats a duration in milliseconds as hours, minutes and seconds; falls back to emptyString when all are zero.
    static String formatDuration(Context context, int duration, String emptyString) {
        String text = "";
        // Worked example: 3,723,000 ms is 62 whole minutes, giving 1 hour, 2 minutes and 3
        // seconds. Zero parts are left out. Hours use a plural resource; minutes and seconds use a
        // plain format string.
        int hours = (duration / (60 * 1000) / 60) % 60;
        if (hours > 0) {
            String format = context.getResources().getQuantityString(R.plurals.duration_hours, hours, hours);
            text = text + format + " ";
        }
        int minutes = (duration / (60 * 1000)) % 60;
        if (minutes > 0) {
            String durationMinutes = context.getResources().getString(R.string.duration_minutes, minutes);
            text = text + durationMinutes + " ";
        }
        int seconds = (duration / (1000)) % 60;
        if (seconds > 0) {
            String durationSeconds = context.getResources().getString(R.string.duration_seconds, seconds);
            text = text + durationSeconds;
        }
        // Drops the trailing space left when the last part shown is hours or minutes.
        String time = text.trim();
        // A duration under 1000 ms, zero or negative produces no parts, so emptyString is
        // returned.
        if (!time.isEmpty()) {
            return time;
        }
        return emptyString;
    }

}
