/*
 * Runs an onboarding step that fetches follow suggestions, shows them as checkbox rows in two
 * sections, and finishes with the user's choice. onCreate either restores earlier suggestions or
 * requests them through onContactUploadReady. Responses land in onSuggestionsReceived or
 * onSuggestionsError, which switch the progress bar, empty text and adapter. The suggestions field
 * is the shared state: received suggestions start all selected, checkbox toggles change
 * user.selected and call back into updateFollowButton, and followSelected or skipFollowing read it
 * before finishWithResult ends the activity.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.User;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.data.UserSuggestions.FollowSuggestion;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.view.RecyclerViewWithEmpty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Activity to select which users the new user wants to follow.
 */
public class FollowSuggestionsActivity extends AllowContactUploadActivity {

    /**
     * Wait of 3 seconds before onDelayedLoadCheck asks for contacts permission on a fresh start
     * where contact upload is not allowed.
     */
    private static final long LOADING_DELAY_MS = TimeUnit.SECONDS.toMillis(3);

    private LumiApi api;
    private FollowSuggestionsRecyclerAdapter adapter;
    /**
     * Null until a response arrives or state is restored; its user.selected flags are read and
     * written by the checkboxes, the follow button and followSelected.
     */
    private UserSuggestions<FollowSuggestion> suggestions;
    private ProgressBar progressBar;
    private TextView emptyText;
    private View contentView;
    private Button followButton;

    /**
     * The caller gets RESULT_OK only when at least one follow request was sent, and
     * RESULT_CANCELED otherwise.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FollowSuggestionsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests made through this field are cancelled in onDestroy.
        api = LumiApplication.getInstance().createApiWithOwner(this, this);

        // Get and set up the layout
        setContentView(R.layout.activity_follow_suggestions);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.empty_text);
        contentView = findViewById(R.id.layout_follow_suggestions);

        followButton = (Button) findViewById(R.id.follow_button);
        followButton.setOnClickListener(this::onFollowClicked);
        Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this::onSkipClicked);
        // Scrolling
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(getString(R.string.title_follow_suggestions));
        LayoutUtils.bindToolbarClick(collapsingToolbarLayout, coordinatorLayout, appBarLayout);

        // Set up lists
        RecyclerViewWithEmpty recyclerView = (RecyclerViewWithEmpty) findViewById(R.id.recycler_view);
        View emptyView = findViewById(R.id.recycler_empty_view);

        adapter = new FollowSuggestionsRecyclerAdapter(this, this::onSuggestionCheckedChanged);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Disables toolbar navigation
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the navigation icon and listener removed, the follow and skip buttons are the only
        // ways out that this class provides.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);

        // Anything that is not a UserSuggestions leaves the field null, including the null saved
        // when nothing had loaded, so onContactUploadReady fetches again.
        if (savedInstanceState != null) {
            Serializable data = savedInstanceState.getSerializable("data");
            if (data instanceof UserSuggestions) {
                //noinspection unchecked
                suggestions = (UserSuggestions) data;
            } else {
                suggestions = null;
            }
        } else if (!LumiPreferences.forContext(this).isAllowContactsUpload()) {
            // Posted on a view, so it runs on the UI thread about 3 s later, possibly after the
            // activity has gone.
            progressBar.postDelayed(this::onDelayedLoadCheck, LOADING_DELAY_MS);
        }

        // Both paths show loading first; with restored data, showSuggestions hides the progress
        // bar again at once, otherwise it stays until a response arrives.
        showLoading();
        onContactUploadReady();
    }

    final void onFollowClicked(View view) {
        followSelected();
    }

    final void onSkipClicked(View view) {
        skipFollowing();
    }

    final void onDelayedLoadCheck() {
        // Guards against the delayed runnable firing after the activity has finished.
        if (LayoutUtils.isActivityAlive(FollowSuggestionsActivity.this)) {
            requestContactsPermission();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This may store null; the restore branch in onCreate treats that as "fetch again".
        outState.putSerializable("data", suggestions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the field api is cancelled; the follow requests in followSelected go through a
        // separate instance.
        api.cancelRequests();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Clears the old rows so they are not shown while a reload is pending.
        adapter.clearItems();
    }

    @Override
    protected void onContactUploadReady() {
        if (suggestions != null) {
            showSuggestions();
        } else {
            // Get follow suggestions
            api.getContactSuggestions(this::onSuggestionsReceived, this::onSuggestionsError);
        }
    }

    @Override
    protected void onContactUploadChanged(boolean allowed) {
        // Only a grant triggers a reload; a revocation keeps the current list.
        if (allowed) {
            showLoading();
            api.getContactSuggestions(this::onSuggestionsReceived, this::onSuggestionsError);
        }
    }

    final void onSuggestionsReceived(UserSuggestionsRequest.Result result) {
        // Replaces any earlier list, as after a reload from onContactUploadChanged.
        suggestions = result.followSuggestions;
        Log.d("FollowSuggestionsA", "Received " + suggestions.size() + " follow suggestions.");
        
        // By default, all users are selected
        for (FollowSuggestion suggestion : suggestions) {
            // Selecting everything means a non-empty list starts with the follow button enabled
            // and showing the full count.
            suggestion.user.selected = true;
        }

        Tracker tracker = LumiApplication.getInstance().getTracker();
        // Each getter filters the list again; the contact-source count is sent under
        // ViralityPotential and the SUGGESTION_LUMI count under Onboarding.
        Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, Analytics.Action.DisplayedFollowSuggestions, null, (long) getContactSuggestions().size()).send();
        Analytics.eventTracker(tracker, Analytics.Category.Onboarding, Analytics.Action.DisplayedFollowSuggestions, null, (long) getLumiSuggestions().size()).send();

        showSuggestions();
    }

    private void showSuggestions() {
        progressBar.setVisibility(View.GONE);
        // An empty list still reaches the adapter, giving no rows; the follow button is shown but
        // disabled because updateFollowButton counts 0.
        if (suggestions.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_follow_suggestions);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        adapter.setSuggestions(getContactSuggestions(), getLumiSuggestions());
        contentView.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        updateFollowButton();
    }

    /**
     * Contact-derived sources are email, phone number and Twitter; the second filter argument is
     * passed as null.
     */
    private UserSuggestions<FollowSuggestion> getContactSuggestions() {
        HashSet<User.Source> sources = new HashSet<>(Arrays.asList(
                User.Source.SUGGESTION_EMAIL,
                User.Source.SUGGESTION_PHONE_NUMBER,
                User.Source.SUGGESTION_TWITTER));
        return suggestions.filterBySources(sources, null);
    }

    private UserSuggestions<FollowSuggestion> getLumiSuggestions() {
        return suggestions.filterBySource(User.Source.SUGGESTION_LUMI);
    }

    /**
     * Hides the follow button so only skip remains; suggestions is left as it was, so it stays
     * null on a failed first load.
     */
    final void onSuggestionsError(VolleyError error) {
        Log.w("FollowSuggestionsA", "Error getting follow suggestions", error);
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.suggestions_error);
        contentView.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.GONE);
    }

    final void onSuggestionCheckedChanged(boolean isChecked) {
        updateFollowButton();
    }

    private void updateFollowButton() {
        // Counts over the whole suggestions list, not only the displayed rows; e.g. 3 of 5
        // selected formats the label with 3 and enables the button, while 0 disables it.
        int selectedCount = 0;
        for (FollowSuggestion suggestion : suggestions) {
            if (suggestion.user.selected) selectedCount++;
        }
        String text = String.format(getString(R.string.follow_suggestions_follow_number), selectedCount);
        followButton.setEnabled(selectedCount > 0);
        followButton.setText(text);
    }

    private void followSelected() {
        // A separate API instance from the field, so onDestroy's cancelRequests does not apply to
        // these follows.
        LumiApi api = LumiApplication.getInstance().createApiWithOwner(this, this);
        int count = 0;
        for (FollowSuggestion suggestion : suggestions) {
            if (suggestion.user.selected) {
                // Fire and forget: success is ignored, failure is only logged, and the activity
                // finishes without waiting for any response.
                api.followUser(suggestion.user.id,
                        FollowSuggestionsActivity::ignoreResponse,
                        error -> onFollowError(suggestion, error));

                count++;
            }
        }

        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Social,
                Analytics.Action.Follow, "onboarding", (long) count)
                .send();

        // count is the number of requests sent, not confirmed follows.
        finishWithResult(count);
    }

    static void ignoreResponse(Boolean ignored) {

    }

    static void onFollowError(FollowSuggestion suggestion, VolleyError error) {
        Log.w("FollowSuggestionsA", "Following failed for user " + suggestion.user);
    }

    private void skipFollowing() {
        // Reports how many suggestions were offered, or 0 if none ever loaded.
        int count = suggestions != null ? suggestions.size() : 0;
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Onboarding,
                Analytics.Action.FollowSuggestionsSkip, null, (long) count)
                .send();

        // Always 0, so skipping always yields RESULT_CANCELED.
        finishWithResult(0);
    }

    private void finishWithResult(int followedCount) {
        // For example, 2 gives RESULT_OK and 0 gives RESULT_CANCELED.
        int result = followedCount > 0 ? RESULT_OK : RESULT_CANCELED;
        setResult(result);
        finish();
    }
}
