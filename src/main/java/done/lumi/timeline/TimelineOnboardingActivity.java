/*
 * Runs the onboarding screen where a new user picks at least five interests before reaching the
 * personal timeline. onCreate builds the grid and asks InterestController for default interests.
 * OnboardingListener then splits the results into site and topic rows under headers and records
 * each follow or unfollow in selectedInterests. updateProgress counts that set plus the two
 * social-connect flags, and switches between the remaining-count text, the animated bar and the
 * done button. A failed follow reverts the set and reloads the defaults, whose rows are rebuilt
 * from the set so their selected state matches what was recorded.
 */
package done.lumi.timeline;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Interest;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.LayoutUtils;
import done.lumi.publisher.SiteHolder;
import done.lumi.topic.TopicHolder;
import done.lumi.utils.PackageUtils;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewGridSpacingDividerDecoration;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelineOnboardingActivity extends LumiActivity {

    /**
     * Launches the screen from any activity; it needs no extras, since everything is loaded in
     * onCreate.
     */
    public static void start(Activity from) {
        from.startActivity(new Intent(from, TimelineOnboardingActivity.class));
    }

    private View emptyView;
    private RecyclerView recyclerView;
    private InterestController interestController;
    TimelineDashboardItemAdapter adapter;
    ProgressBar loadingBar;

    /**
     * Each flag counts as one pick toward the goal of five, set once the adapter's Twitter row
     * (sites) or Facebook row (topics) connects, and never cleared here.
     */
    boolean topicsPicked, sitesPicked;
    /**
     * Interests the user has followed during onboarding; equal interests are stored once, so a
     * repeated follow callback does not count twice. Rows rebuilt by onInterestsAdded read it to
     * show their selected state.
     */
    Set<Interest> selectedInterests = new HashSet<Interest>();

    private ProgressBar progressBar;
    private TextView progressText;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_onboarding);

        // Shared by the adapter and by the listener registered further down.
        interestController = new InterestController(getApi());

        recyclerView = (RecyclerView) Views.findView(this, R.id.items);
        emptyView = Views.findView(this, R.id.empty_state);
        Views.findViewById(emptyView, R.id.button_refresh).setOnClickListener(this::onRefreshClicked);

        doneButton = Views.findView(this, R.id.done);
        doneButton.setOnClickListener(this::onDoneClicked);

        progressText = (TextView) Views.findView(this, R.id.progress_text);
        // Shows the full count of five remaining until the first updateProgress call replaces it.
        progressText.setText(getString(R.string.timeline_onboarding_count_all, 5));

        progressBar = (ProgressBar) Views.findView(this, R.id.progress_bar);

        loadingBar = (ProgressBar) Views.findView(this, R.id.loading);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        // Starts empty; OnboardingListener.onInterestsAdded fills it. The two overrides turn a
        // social connection into one pick and refresh the progress at once.
        adapter = new TimelineDashboardItemAdapter(this, imageManager, interestController, Collections.<RecyclingViewHolder.ListItem>emptyList(), false) {
            @Override
            public void onTwitterLogin() {
                sitesPicked = true;
                updateProgress();
            }

            @Override
            public void onFacebookLogin() {
                topicsPicked = true;
                updateProgress();
            }
        };
        recyclerView.setAdapter(adapter);

        int dp8 = (int) LayoutUtils.pxToDp(this, getResources().getDimensionPixelSize(R.dimen.box_spacing));
        recyclerView.addItemDecoration(new RecyclerViewGridSpacingDividerDecoration(dp8));

        // The layout must already give this RecyclerView a GridLayoutManager, or the cast throws;
        // the dashboard's span lookup is reused so both screens size rows alike.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new TimelineDashboardActivity.FullWidthSpanSizeLookup(layoutManager, adapter));

        // Registering before loadDefaults means a result delivered by that call still reaches the
        // listener.
        interestController.addListener(new OnboardingListener(this, interestController));
        interestController.loadDefaults();

        // Hidden again by whichever of onInterestsAdded or onDefaultsLoadFailed runs.
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Retries the default load from the empty state; success calls showList, and failure keeps the
     * empty state. The loading bar is not shown again for a retry.
     */
    final void onRefreshClicked(View v) {
        interestController.loadDefaults();
    }

    /**
     * finish removes onboarding from the back stack, so Back from the timeline does not return
     * here.
     */
    final void onDoneClicked(View view) {
        PersonalTimelineListActivity.start(this);
        finish();
    }

    // The done button replaces the progress text once five picks have been made.
    final void updateProgress() {
        // Each social flag adds one pick to the followed interests. For example, three follows
        // plus one connected social row give 4 picks, leaving 1.
        int numInterests = selectedInterests.size();
        if (topicsPicked) {
            numInterests += 1;
        }
        if (sitesPicked) {
            numInterests += 1;
        }

        final int progressMax = 5;
        int remainingCount = progressMax - numInterests;
        // Reached only with zero picks: the bar is reset and hidden instead of animated.
        if (remainingCount == progressMax) {
            progressText.setText(getString(R.string.timeline_onboarding_count_all, remainingCount));
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            showProgressText();
        } else if (remainingCount > 0) {
            progressText.setText(getString(R.string.timeline_onboarding_count_few, remainingCount));
            progressBar.setVisibility(View.VISIBLE);

            // Integer percentage of the goal: 2 picks give 2 * 100 / 5 = 40, animated from the
            // bar's current value with a decelerating curve.
            int progress = numInterests * 100 / progressMax;
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();

            showProgressText();
        } else {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            showDoneButton();
        }
    }

    private void showDoneButton() {
        progressText.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
    }

    private void showProgressText() {
        progressText.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Mutually exclusive with showList; each hides the other's view.
     */
    final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    final void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the adapter; this activity handles none itself.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives InterestController callbacks; as an inner class it updates the activity's views,
     * selection set and flags directly.
     */
    class OnboardingListener extends InterestController.Listener {

        private final Activity mActivity;
        private final InterestController interestController;

        OnboardingListener(Activity activity, InterestController interestController) {
            this.mActivity = activity;
            this.interestController = interestController;
        }

        @Override
        public void onDefaultsLoadFailed(VolleyError error) {
            // The list is swapped for the empty state, whose refresh button retries the load.
            loadingBar.setVisibility(View.GONE);
            showEmptyState();
        }

        @Override
        public void onInterestsAdded(List<Interest> defaultInterests) {
            showList();
            loadingBar.setVisibility(View.GONE);

            // The capacity is only a size hint; up to five extra rows can be added (three headers
            // and two social rows).
            final List<RecyclingViewHolder.ListItem> allItems = new ArrayList<>(defaultInterests.size() + 3);

            final List<Site> sites = new ArrayList<>();
            final List<Topic> topics = new ArrayList<>();
            // Anything that is not a Site is cast to Topic, so the defaults must hold only these
            // two kinds or the cast throws.
            for (Interest interest : defaultInterests) {
                if (interest instanceof Site) {
                    sites.add((Site) interest);
                } else {
                    topics.add((Topic) interest);
                }
            }

            final boolean companionAppInstalled = PackageUtils.isCompanionAppInstalled(mActivity);
            final boolean containsChrome = PackageUtils.isChromeInstalled(mActivity);

            // The social section appears only when at least one of the two packages is installed,
            // with one row after the header for each installed package.
            if (companionAppInstalled || containsChrome) {
                final String myStuffHeader = getString(R.string.timeline_onboarding_social);
                allItems.add(new RecyclingViewHolder.ListItem(3, myStuffHeader));
                if (companionAppInstalled) {
                    allItems.add(new RecyclingViewHolder.ListItem(4, null));
                }
                if (containsChrome) {
                    allItems.add(new RecyclingViewHolder.ListItem(5, null));
                }
            }

            // Each section, header included, is skipped when it has no interests. Holders take
            // their selected state from selectedInterests, so a reload after a failed follow keeps
            // earlier picks.
            if (sites.size() > 0) {
                final String sitesHeader = getString(R.string.timeline_dashboard_sources);
                allItems.add(new RecyclingViewHolder.ListItem(3, sitesHeader));

                for (Site site : sites) {
                    SiteHolder siteHolder = new SiteHolder(site, selectedInterests.contains(site));
                    allItems.add(new RecyclingViewHolder.ListItem(2, siteHolder));
                }
            }

            if (topics.size() > 0) {
                final String topicHeader = getString(R.string.timeline_dashboard_topics);
                allItems.add(new RecyclingViewHolder.ListItem(3, topicHeader));

                for (Topic topic : topics) {
                    TopicHolder topicHolder = new TopicHolder(topic, selectedInterests.contains(topic));
                    allItems.add(new RecyclingViewHolder.ListItem(1, topicHolder));
                }
            }
            adapter.setItems(allItems);
            // Recomputed here so the count matches the set after a reload.
            updateProgress();
        }

        @Override
        public void onTopicFollowChanged(Topic topic, boolean followed) {
            // Each change updates the set, sends one analytics event labelled with the topic's
            // display name, and refreshes the progress.
            Tracker tracker = LumiApplication.getInstance().getTracker();
            if (followed) {
                selectedInterests.add(topic);
                Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.AddTopic, topic.getDisplayName(), 1L).send();
            } else {
                selectedInterests.remove(topic);
                Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.RemoveTopic, topic.getDisplayName(), 1L).send();
            }
            updateProgress();
        }

        @Override
        public void onTopicFollowFailed(Topic topic, boolean targetFollowState, VolleyError error) {
            // Puts the set in the state opposite to the attempted one, then reloads the defaults.
            // onInterestsAdded rebuilds the rows from that set and calls updateProgress, so
            // progress is not recomputed here.
            if (targetFollowState) {
                selectedInterests.remove(topic);
            } else {
                selectedInterests.add(topic);
            }
            Toast.makeText(mActivity, R.string.error_no_network, Toast.LENGTH_SHORT).show();
            interestController.loadDefaults();
        }

        @Override
        public void onSiteFollowChanged(Site site, boolean followed) {
            Tracker tracker = LumiApplication.getInstance().getTracker();
            if (followed) {
                selectedInterests.add(site);
                Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.AddSite, site.getDisplayName(), 1L).send();
            } else {
                selectedInterests.remove(site);
                Analytics.eventTracker(tracker, Analytics.Category.Site, Analytics.Action.RemoveSite, site.getDisplayName(), 1L).send();
            }
            updateProgress();
        }

        @Override
        public void onSiteFollowFailed(Site site, boolean targetFollowState, VolleyError error) {
            // Same recovery as onTopicFollowFailed, except that the toast is shown before the set
            // is reverted.
            Toast.makeText(mActivity, R.string.error_no_network, Toast.LENGTH_SHORT).show();
            if (targetFollowState) {
                selectedInterests.remove(site);
            } else {
                selectedInterests.add(site);
            }
            interestController.loadDefaults();
        }

    }

}
