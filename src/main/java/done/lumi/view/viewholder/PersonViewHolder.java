/*
 * Full person row that adds a subtitle, a follow toggle, an action button and a selection checkbox
 * to the compact row's name and avatar. toggleFollow sends a follow or unfollow request chosen by
 * the user's current flag, logs an analytics event first, and updates the flag only when the
 * request succeeds. topicsLabel turns a topic list into a single readable line for the subtitle.
 */
package done.lumi.view.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.LayoutUtils;

import java.util.List;
import java.util.Locale;

public abstract class PersonViewHolder<T> extends PersonCompactViewHolder<T> {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_person, parent, false);
    }

    protected final TextView descriptionView;
    protected final ToggleButton followToggle;
    protected final Button actionButton;
    protected final CheckBox checkBox;

    public PersonViewHolder(View view, Activity activity) {
        this(view, activity, null);
    }

    public PersonViewHolder(View view, Activity activity, ImageManager imageManager) {
        super(view, activity, imageManager);
        descriptionView = (TextView) view.findViewById(R.id.subtitleView);
        // The subtitle is made visible for every person row, whatever visibility the layout gives
        // it.
        descriptionView.setVisibility(View.VISIBLE);
        followToggle = (ToggleButton) view.findViewById(R.id.followToggle);
        actionButton = (Button) view.findViewById(R.id.actionButton);
        checkBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
        // Links the checkbox to the larger callup view so the checkbox can be hit through the
        // right quarter of that target.
        LayoutUtils.expandTouchArea(checkBox, view.findViewById(R.id.checkbox_callup), LayoutUtils.leftShiftModifier);
    }

    @SuppressLint("ShowToast")
    protected static void toggleFollow(final Context context, final LumiApi api, final User user, final String provider) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        if (user.following) {
            // The event is sent before the request, so it is counted even if the request later
            // fails.
            Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.Unfollow, provider.toLowerCase(Locale.US)).setValue(1L).send();
            api.unfollowUser(user.id, new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    markUnfollowed(user, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showUnfollowError(context, error);
                }
            });
        } else {
            Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.Follow, provider.toLowerCase(Locale.US)).setValue(1L).send();
            api.followUser(user.id, new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    markFollowed(user, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showFollowError(context, error);
                }
            });
        }
    }

    /**
     * Clears the local flag on any successful reply; the returned Boolean is not read.
     */
    private static void markUnfollowed(User user, Boolean response) {
        user.following = false;
    }

    /**
     * Logs the Volley error and shows a short generic error toast. The context must still be
     * usable when the callback fires.
     */
    private static void showUnfollowError(Context context, VolleyError error) {
        Log.w("PersonVH", error);
        Toast.makeText(context, context.getString(R.string.error_technica), Toast.LENGTH_SHORT).show();
    }

    private static void markFollowed(User user, Boolean response) {
        user.following = true;
    }

    private static void showFollowError(Context context, VolleyError error) {
        Log.w("PersonVH", error);
        Toast.makeText(context, context.getString(R.string.error_technica), Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins display names after the topics prefix string, with " & " before the last name and ", "
     * between the others. For three topics A, B and C: i=0 appends ", ", i=1 equals 3-2 and
     * appends " & ", and i=2 appends nothing, giving "prefix A, B & C". One topic gives "prefix
     * A".
     */
    static String topicsLabel(Context context, List<Topic> topics) {
        final int numberOfTopics = topics.size();

        if (topics.isEmpty()) {
            // An empty list returns an empty string without looking up the prefix.
            return "";
        } else {
            StringBuilder text = new StringBuilder(context.getString(R.string.topics));
            text.append(' ');
            for (int i = 0; i < numberOfTopics; i++) {
                text.append(topics.get(i).getDisplayName());
                // For two topics this is true at i=0, so they read "A & B" with no comma.
                if (i == numberOfTopics - 2) {
                    text.append(" & ");
                } else if (i < numberOfTopics - 1) {
                    text.append(", ");
                }
            }
            return text.toString();
        }
    }
}
