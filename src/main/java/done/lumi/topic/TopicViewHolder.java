/*
 * Binds one topic row in a list, showing the topic's logo and name and a toggle for whether the
 * topic is pinned (followed). A tap on the row or on the toggle flips the pinned flag on the
 * shared TopicHolder at once, then sends a follow or unfollow request through LumiApi. On success
 * it sends an analytics event and drops the cached timeline response. On failure it puts the flag
 * and the toggle back and shows a network error toast.
 */
package done.lumi.topic;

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
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.Collections;

public class TopicViewHolder extends RecyclingViewHolder {
    /**
     * The row's root view; a click anywhere on it is routed to the toggle.
     */
    private final View itemView;
    private final LumiApi lumiApi;

    private AsyncRoundedImageView imageView;
    private TextView titleView;
    private ToggleButton checkBox;

    private final ImageManager imageManager;

    /**
     * Inflates without attaching, so the list adds the row itself while the parent still supplies
     * the layout params.
     */
    public static View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_topic_category_list, parent, false);
    }

    public TopicViewHolder(View view, Activity activity, ImageManager imageManager) {
        super(view, activity);
        this.lumiApi = LumiApplication.getInstance().createApiWithOwner(activity, this);
        this.imageManager = imageManager;
        this.itemView = view;
        imageView = Views.findById(view, R.id.image);
        titleView = Views.findById(view, R.id.title);
        checkBox = Views.findById(view, R.id.check_box);
    }

    /**
     * The item arrives untyped and must be a TopicHolder, or the cast throws ClassCastException.
     */
    @Override public void bind(Object o) {
      bindTopic((TopicHolder)o);
    }

    public void bindTopic(final TopicHolder holder) {
        final Topic topic = holder.topic;

        // Image
        String logoUrl = LumiApi.getTopicLogoUrl(topic);
        // With no logo URL, no image load is started for this row.
        if (logoUrl != null) {
            AsyncImageLoader.load(imageView, logoUrl, imageManager, R.drawable.img64);
        }

        // Title
        titleView.setText(topic.getDisplayName());

        // Listeners are set on every bind because the holder is reused for different topics, and
        // each closure captures the current holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckBoxClick(view);
            }
        });

        // The toggle's state comes from holder.pinned, so the stored flag, not the recycled view,
        // decides what the row shows.
        if(holder.pinned) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggle(holder, view);
            }
        });
    }


    /**
     * callOnClick runs the toggle's listener but does not flip the toggle the way a real tap does,
     * so the toggle is flipped here first. The listener then reads holder.pinned, not the toggle,
     * to choose between follow and unfollow.
     */
    final void onCheckBoxClick(View v) {
        checkBox.toggle();
        checkBox.callOnClick();
    }

    private void onToggle(TopicHolder holder, View view) {
        if (holder.pinned) {
            removeTopic(holder);
        } else {
            addTopic(holder);
        }
    }

    private void addTopic(final TopicHolder holder) {
        final Topic topic = holder.topic;
        final Tracker tracker = LumiApplication.getInstance().getTracker();
        // The flag is set before the request returns, so the row shows as pinned at once;
        // onAddTopicError reverts it if the request fails.
        holder.pinned = true;
        lumiApi.followTopics(Collections.singletonList(topic), new Response.Listener<Boolean>() {
            @Override public void onResponse(Boolean o) {
               onTopicAdded(tracker, topic, o);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                onAddTopicError(holder, error);
            }
        });
    }

    /**
     * Static, so it needs no live holder. The analytics value is 1, for one topic. The cached GET
     * response for the timeline is invalidated so that the next timeline request does not reuse
     * the old response.
     */
    static void onTopicAdded(Tracker tracker, Topic topic, Boolean o) {
        Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.AddTopic, topic.getDisplayName(), 1l).send();
        // Topic added
        VolleyCacheUtils.invalidateUrl(Request.Method.GET, LumiApi.buildUrl("/1/timeline"));
    }

    final void onAddTopicError(final TopicHolder holder, VolleyError error) {
        // Passing true, the value that could not be saved, makes updateCheckedState set both the
        // toggle and holder.pinned back to false.
        updateCheckedState(holder, true);
    }


    private void removeTopic(final TopicHolder holder) {
        final Topic topic = holder.topic;
        final Tracker tracker = LumiApplication.getInstance().getTracker();
        // Cleared before the request, as in addTopic; onRemoveTopicError sets it back if the
        // request fails.
        holder.pinned = false;
        lumiApi.unfollowTopics(Collections.singletonList(topic),
                new Response.Listener<Boolean>() {
                    @Override public void onResponse(Boolean o) {
                        onTopicRemoved(tracker, topic, o);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onRemoveTopicError(holder, volleyError);
                    }
                }
        );
    }

    static void onTopicRemoved(Tracker tracker, Topic topic, Boolean o) {
        Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.RemoveTopic, topic.getDisplayName(), 1l).send();
        // Topic removed
        VolleyCacheUtils.invalidateUrl(Request.Method.GET, LumiApi.buildUrl("/1/timeline"));
    }

    private void onRemoveTopicError(final TopicHolder holder, VolleyError volleyError) {
        updateCheckedState(holder, false);
    }

    /**
     * pinnedValue is the state that was attempted, and both the toggle and holder.pinned are set
     * to its opposite. If the activity is no longer alive, nothing is changed and no toast is
     * shown.
     */
    private void updateCheckedState(final TopicHolder holder, boolean pinnedValue) {
        if(!LayoutUtils.isActivityAlive(getActivity())) return;

        checkBox.setChecked(!pinnedValue);
        holder.pinned = !pinnedValue;
        Toast.makeText(getActivity(), R.string.error_network_failed, Toast.LENGTH_SHORT).show();
    }
}
