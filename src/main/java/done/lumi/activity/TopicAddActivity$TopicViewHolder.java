package done.lumi.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.p;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.layout.LayoutUtils;
import done.lumi.topic.TopicHolder;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.Collections;

/**
 * The view holder used by {@link TopicRecyclerAdapter}.
 */
class TopicViewHolder extends RecyclingViewHolder {
    private final TopicAddActivity activity;
    private View itemView;
    private final ImageManager imageManager;
    private final LumiApi lumiApi;
    private AsyncRoundedImageView imageView;
    private TextView titleView;
    private ToggleButton checkBox;

    static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.topic_add_row, parent, false);
        return view;
    }

    /**
     * Each row gets its own API object with itself as owner, separate from the activity's.
     */
    public TopicViewHolder(View itemView, Activity activity, ImageManager imageManager) {
        super(itemView, activity);

        lumiApi = LumiApplication.getInstance().createApiWithOwner(activity, this);
        this.imageManager = imageManager;
        // This cast fails unless the adapter is used inside TopicAddActivity.
        this.activity = (TopicAddActivity) activity;
        this.itemView = itemView;

        imageView = (AsyncRoundedImageView) itemView.findViewById(R.id.imageView);
        titleView = (TextView) itemView.findViewById(R.id.text);
        checkBox = (ToggleButton) itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void bind(Object item) {
        bindTopic((TopicHolder) item);
    }

    public void bindTopic(final TopicHolder holder) {
        Topic topic = holder.topic;

        String logoUrl = LumiApi.getTopicLogoUrl(topic);
        // If a topic has no logo URL, no image is requested for it.
        if (logoUrl != null) {
            AsyncImageLoader.load(imageView, logoUrl, imageManager, R.drawable.mock_category_teaser);
        }

        titleView.setText(topic.getDisplayName());
        checkBox.setChecked(holder.pinned);

        // Listeners are set again on every bind so that they refer to the topic now shown in this
        // recycled row.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onCheckChanged(holder, view);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onRowClick(holder, view);
            }
        });
    }

    private void onCheckChanged(TopicHolder holder, View view) {
        // The ToggleButton has already flipped itself by this point. The decision uses
        // holder.pinned, which changes only after the server answers.
        if (holder.pinned) {
            removeTopic(holder);
            activity.updateInterstitialButton(false);
        } else {
            addTopic(holder);
            activity.updateInterstitialButton(true);
        }
    }

    private void onRowClick(TopicHolder holder, View view) {
        if (holder.pinned) {
            removeTopic(holder);
            // A tap on the row does not toggle the checkbox, so its state is set here by hand.
            checkBox.setChecked(false);
            activity.updateInterstitialButton(false);
        } else {
            addTopic(holder);
            checkBox.setChecked(true);
            activity.updateInterstitialButton(true);
        }
    }

    //// Volley API consumption

    private void addTopic(final TopicHolder holder) {
        final p tracker = LumiApplication.getInstance().getTracker();
        lumiApi.followTopics(Collections.singletonList(holder.topic), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                onTopicAdded(tracker, holder, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onAddFailed(holder, error);
            }
        });
    }

    /**
     * Static, so it keeps no reference to the row view. It only updates the holder shared with the
     * adapter's list.
     */
    static void onTopicAdded(p tracker, TopicHolder holder, Boolean response) {
        Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.AddTopic, holder.topic.getDisplayName(), 1L).send();
        holder.pinned = true; //  Keep in sync holder state
        VolleyCacheUtils.invalidateType(Request.Method.GET, LumiApi.buildUrl("/1/timeline")); //  Invalidate cache to force User Timeline reload
    }

    private void onAddFailed(TopicHolder holder, VolleyError error) {
        revertChecked(holder, true);
    }

    private void removeTopic(final TopicHolder holder) {
        final p tracker = LumiApplication.getInstance().getTracker();
        lumiApi.unfollowTopics(Collections.singletonList(holder.topic), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                onTopicRemoved(tracker, holder, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRemoveFailed(holder, error);
            }
        });
    }

    static void onTopicRemoved(p tracker,  TopicHolder holder, Boolean response) {
        Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.RemoveTopic, holder.topic.getDisplayName(), 1L).send();
        holder.pinned = false; //  Keep in sync holder state
        VolleyCacheUtils.invalidateType(Request.Method.GET, LumiApi.buildUrl("/1/timeline")); //  Invalidate cache to force User Timeline reload
    }

    private void onRemoveFailed(TopicHolder holder, VolleyError error) {
        revertChecked(holder, false);
    }

    private void revertChecked(TopicHolder holder, boolean addInsteadRemove) {
        //  Alive activity check
        if (LayoutUtils.isActivityAlive(getActivity())) {
            // addInsteadRemove is true when a follow failed: the box is unchecked and pinned is
            // set back to false. When an unfollow fails, both are restored to checked. Nothing is
            // changed if the activity is no longer alive.
            checkBox.setChecked(!addInsteadRemove);
            holder.pinned = addInsteadRemove ? false : true;
            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
        }
    }
}
