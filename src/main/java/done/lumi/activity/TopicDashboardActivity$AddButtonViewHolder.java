package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import done.lumi.R;
import done.lumi.view.viewholder.RecyclingViewHolder;

/**
 * Fixed first row of the dashboard that opens the topic add screen; it has no bound data.
 */
class TopicDashboardActivity$AddButtonViewHolder extends RecyclingViewHolder<Void> {
    public TopicDashboardActivity$AddButtonViewHolder(View view, final Activity activity) {
        super(view, activity);
        RoundedImageView avatarImage = (RoundedImageView) view.findViewById(R.id.topic_follow_avatar);
        TextView titleText = (TextView) view.findViewById(R.id.topic_follow_title);
        avatarImage.setImageResource(R.drawable.ic_action_add);
        titleText.setText(R.string.topic_add_heading);

        // The click listener is set once here because bind has nothing to update.
        view.setOnClickListener(v -> openAddTopic(activity, v));
    }

    private static void openAddTopic(Activity activity, View view) {
        TopicAddActivity.start(activity);
    }

    @Override
    public void bind(Void unused) {
        // Nothing to do.
    }

    /**
     * Shares the topic card layout with topic rows, so both must keep the same avatar and title
     * ids.
     */
    static View inflateView(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.topic_follow_card, parent, false);
    }
}
