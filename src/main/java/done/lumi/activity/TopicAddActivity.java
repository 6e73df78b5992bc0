/*
 * Lets the user follow and unfollow topics from a list that starts as recommendations and switches
 * to search results while a query of three or more characters is typed. Recommendations come from
 * a chain of three requests (followed topics, interests, popular topics), merged without
 * duplicates, sorted by name and marked where already followed. Each row sends its own follow or
 * unfollow call, records the new state in its holder only when the server answers, and puts the
 * toggle back on failure. In interstitial mode a running count of toggles slides the action button
 * in and out. Navigation, skip and back all end in onBackPressed, which returns RESULT_OK.
 */
package done.lumi.activity;

import android.app.Activity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Topic;
import done.lumi.api.requests.InterestsRequest;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.topic.TopicHolder;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import done.lumi.view.viewholder.NoResultsViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.volley.Request;
import com.google.android.gms.analytics.Tracker;
import done.lumi.analytics.Analytics;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.AsyncImageLoader;

/**
 * The activity is its own SearchView listener, so typing, submitting and closing the search box
 * decide which list the adapter shows.
 */
public class TopicAddActivity extends LumiActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Starts empty; every load or search replaces its whole item list through setItems.
     */
    private TopicRecyclerAdapter adapter;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    private View errorView;
    private View loadingView;
    /**
     * The action button only gets a click listener and starts hidden when the intent has the
     * openForInterstitial extra; otherwise it is left as the layout defines it.
     */
    Button skipButton;
    /**
     * Shared by loading and searching; each new load or search cancels this instance's pending
     * requests first, so an older answer cannot overwrite a newer list.
     */
    private LumiApi lumiApi;
    /**
     * Net number of toggles in interstitial mode: +1 per follow and -1 per unfollow, with no
     * clamping. Following two topics and unfollowing one gives 1, so the button stays shown;
     * unfollowing an already followed topic first gives -1.
     */
    private int pendingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_add);

        Toolbar toolbar = Views.findActivityViewById(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onNavigationClick(view);
            }
        });

        lumiApi = LumiApplication.getInstance().createApiWithOwner(this, this);

        ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        // The list stays empty until the first load finishes.
        adapter = new TopicRecyclerAdapter(this, imageManager, Collections.<RecyclingViewHolder.ListItem>emptyList());

        errorView = findViewById(R.id.error);
        loadingView = findViewById(R.id.loading);

        Views.<View>findActivityViewById(this, R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onRetryClick(view);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Asignación del Layout Manager al RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Asignación del adapter al RecyclerView
        mRecyclerView.setAdapter(adapter);

        mSearchView = (SearchView) findViewById(R.id.search_box);
        setupSearchView();

        skipButton = Views.findActivityViewById(this, R.id.action);
        if (getIntent().hasExtra("openForInterstitial")) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkipClick(view);
                }
            });
            // INVISIBLE rather than GONE keeps the button measured, so its height can serve as the
            // slide distance in updateInterstitialButton.
            skipButton.setVisibility(View.INVISIBLE);
        }

        // The recycler stays hidden behind the loading view until onInterestsLoaded or
        // onInterestsError runs.
        showLoadingView();
        loadInterests();
    }

    final void onNavigationClick(View view) {
        onBackPressed();
    }

    final void onRetryClick(View view) {
        retry();
    }

    final void onSkipClick(View view) {
        onBackPressed();
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setQueryHint(getString(R.string.topic_add_search_hint));
        // The flags keep the input inline instead of in a fullscreen extract editor, and the
        // keyboard shows a Done action.
        mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        mSearchView.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Without this the SearchView is capped at its default maximum width instead of filling
        // the toolbar row.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searching already happens while typing, so submit only drops focus to close the
        // keyboard; returning true marks the event as handled.
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query brings back the recommendations, and one or two characters leave the
        // current list as it is. For example "ab" changes nothing, while "abc" starts a search and
        // each further character starts a new one that cancels the previous.
        if (query.isEmpty()) {
            loadInterests();
        } else if (query.length() >= 3) {
            searchTopics(query);
        }
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView still run its own close handling after the
        // recommendations reload.
        loadInterests();
        return false;
    }

    /**
     * Called by each row after a toggle; outside interstitial mode it does nothing, not even
     * counting.
     */
    final void updateInterstitialButton(boolean add) {
        if (getIntent().hasExtra("openForInterstitial")) {
            if (add) {
                pendingCount++;
            } else {
                pendingCount--;
            }

            boolean pending = pendingCount > 0;
            // The visibility checks make the animations run only when the pending state actually
            // changes. Showing moves the button down by its own height, makes it visible when the
            // animation starts and slides it up to 0 over 150 ms. Hiding slides it back down and
            // makes it invisible at the end.
            if (pending && skipButton.getVisibility() != View.VISIBLE) {
                skipButton.setTranslationY(skipButton.getMeasuredHeight());
                // Each branch sets its own listener, because the view's animator keeps the last
                // listener set and would otherwise run the other branch's visibility change.
                skipButton.animate()
                        .setListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationStart(Animator animation) {
                                skipButton.setVisibility(View.VISIBLE);
                            }
                        })
                        .setDuration(150)
                        .translationY(0)
                        .start();
            } else if (!pending && skipButton.getVisibility() == View.VISIBLE) {
                skipButton.animate()
                        .setListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animation) {
                                skipButton.setVisibility(View.INVISIBLE);
                            }
                        })
                        .setDuration(150)
                        .translationY(skipButton.getMeasuredHeight())
                        .start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving always goes through this result: RESULT_OK with
        // backFromTopicAdd set to true, and then finish.
        Intent intent = new Intent();
        intent.putExtra("backFromTopicAdd", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    ////////// volley requests

    private void searchTopics(final String query) {
        // The loading and error views are hidden at once, so searching from the error state brings
        // the list back. Followed topics are fetched again before every search so that the results
        // can be marked.
        lumiApi.cancelRequests();
        hideLoadingView();
        hideErrorView();

        lumiApi.getFollowedTopics(new Response.Listener<List<Topic>>() {
            @Override
            public void onResponse(List<Topic> response) {
                requestSearchResults(query, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSearchFailed(error);
            }
        });
        // Runs right away, before any results arrive, so the list the user sees jumps to the top
        // as soon as typing begins.
        mRecyclerView.scrollToPosition(0);
    }

    private void requestSearchResults(final String query, final List<Topic> followedTopics) {
        lumiApi.searchTopics(query, new Response.Listener<List<Topic>>() {
            @Override
            public void onResponse(List<Topic> response) {
                onSearchResults(followedTopics, query, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSearchError(error);
            }
        });
    }

    private void onSearchResults(List<Topic> followedTopics, String query, List<Topic> searchResults) {
        // An empty result becomes one no-results row that shows the query instead of a blank list.
        if (!searchResults.isEmpty()) {
            Set<Topic> followedTopicsSet = new HashSet<>(followedTopics);
            showTopics(searchResults, followedTopicsSet);
        } else {
            showEmptyMessage(query);
        }
    }

    /**
     * Search failures in either step only show a toast and keep whatever list is showing, unlike
     * load failures, which switch to the error view.
     */
    final void onSearchError(VolleyError error) {
        showErrorToast();
    }

    private void onSearchFailed(VolleyError error) {
        showErrorToast();
    }

    private void showErrorToast() {
        Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending callbacks from updating views of a finished activity.
        lumiApi.cancelRequests();
    }

    /**
     * Starts the chain followed topics, then interests, then popular topics, then
     * onInterestsLoaded. A failure at any step ends in onInterestsError. The loading view is not
     * shown here, so a reload caused by clearing the query swaps the list without a spinner.
     */
    private void loadInterests() {
        lumiApi.cancelRequests();
        lumiApi.getFollowedTopics(new Response.Listener<List<Topic>>() {
            @Override
            public void onResponse(List<Topic> response) {
                onTopicsLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInterestsError(error);
            }
        });
    }

    /**
     * Second step of the chain: the followed list is carried forward inside the callback until all
     * three results are in.
     */
    final void onTopicsLoaded(final List<Topic> followedTopics) {
        lumiApi.getInterests(new Response.Listener<InterestsRequest.InterestsResult>() {
            @Override
            public void onResponse(InterestsRequest.InterestsResult response) {
                requestInterests(followedTopics, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInterestsError(error);
            }
        });
    }

    /**
     * Despite its name, this fetches popular topics as the third step and then passes on all three
     * results.
     */
    private void requestInterests(final List<Topic> followedTopics, final InterestsRequest.InterestsResult interests) {
        lumiApi.getPopularTopics(new Response.Listener<List<Topic>>() {
            @Override
            public void onResponse(List<Topic> response) {
                onInterestsLoaded(interests, followedTopics, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInterestsError(error);
            }
        });
    }

    private void onInterestsLoaded(InterestsRequest.InterestsResult interests, List<Topic> followedTopics, List<Topic> topPopularity) {
        // The LinkedHashSet drops popular topics already present among the interest topics, by
        // Topic equality, keeping the interests first. For example, interests [Science, art] and
        // popular [art, Cooking] give [Science, art, Cooking], which the case-insensitive sort
        // turns into [art, Cooking, Science].
        Set<Topic> topSet = new LinkedHashSet<>(interests.topics);
        topSet.addAll(topPopularity);
        List<Topic> recommendedTopics = new ArrayList<>(
                topSet);
        Collections.sort(recommendedTopics, new Comparator<Topic>() {
            @Override
            public int compare(Topic lhs, Topic rhs) {
                return compareTopics(lhs, rhs);
            }
        });

        // A set gives fast contains checks when showTopics marks each row as followed.
        Set<Topic> followedTopicsSet = new HashSet<>(followedTopics);
        showTopics(recommendedTopics, followedTopicsSet);
        // The list is filled before the loading view goes away, so the recycler never appears
        // empty in between.
        hideLoadingView();
    }

    private static int compareTopics(Topic lhs, Topic rhs) {
        // Ignoring case keeps "art" and "Art" next to each other instead of putting all upper-case
        // names first.
        return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
    }

    /**
     * Any failure in the load chain swaps the list for the error view, whose retry button restarts
     * the whole chain.
     */
    final void onInterestsError(VolleyError error) {
        hideLoadingView();
        showErrorView();
    }

    /**
     * Each show or hide helper also sets the recycler's visibility, so the order of calls decides
     * what ends up on screen.
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error view and runs the full recommendation chain again, not a search, even if a
     * query is still typed.
     */
    private void retry() {
        showLoadingView();
        hideErrorView();
        loadInterests();
    }

    //// binding data

    private void showEmptyMessage(String query) {
        // The query goes into the string resource as its format argument.
        String message = getString(R.string.topic_add_empty_search, query);
        List<RecyclingViewHolder.ListItem> data = Collections.singletonList(
                new RecyclingViewHolder.ListItem(TopicRecyclerAdapter.VIEW_TYPE_NO_RESULTS, message));
        adapter.setItems(data);
    }

    private void showTopics(List<Topic> topics, Set<Topic> followedTopics) {
        // Each topic is wrapped in a TopicHolder whose pinned flag says whether it is already
        // followed; rows later change that flag in place.
        List<RecyclingViewHolder.ListItem> data = new ArrayList<>(topics.size());
        for (Topic t: topics) {
            TopicHolder holder = new TopicHolder(t, followedTopics.contains(t));
            data.add(new RecyclingViewHolder.ListItem(TopicRecyclerAdapter.VIEW_TYPE_TOPIC, holder));
        }
        adapter.setItems(data);
    }



    public static void start(Activity activity) {
        Intent intent = new Intent(LumiApplication.getContext(), TopicAddActivity.class);
        // The result comes back through onBackPressed; this entry point uses request code 31337,
        // and the interstitial entry point uses 2.
        activity.startActivityForResult(intent, 31337);
    }

    public static void startForInterstitial(Activity activity) {
        Intent intent = new Intent(LumiApplication.getContext(), TopicAddActivity.class);
        // The checks use hasExtra, so the presence of this key turns on interstitial mode,
        // whatever its value.
        intent.putExtra("openForInterstitial", true);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * This adapter works full in memory. It shows the whole data in the adapter (not a scrollable part of it)
     */
    static class TopicRecyclerAdapter extends SimpleRecyclingAdapter {

        /**
         * Passed to every row holder; TopicViewHolder casts it to TopicAddActivity, so this
         * adapter only works inside that activity.
         */
        private final Activity mActivity;
        private final ImageManager imageManager;

        /**
         * Create the {@link RecyclerView.ViewHolder} used by the adapter.
         *
         * @param parent   The {@link ViewGroup} into which the new {@link View} will be added
         * @param viewType The view type of the new {@link View}
         * @return A new ViewHolder that holds a View of the given view type
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates so the choice of holder per view type lives in createHolderForType.
            return createHolderForType(parent, viewType);
        }

        /**
         * These match the item types built in showTopics and showEmptyMessage; any other type
         * makes createHolderForType throw.
         */
        public static final int VIEW_TYPE_TOPIC = 0;
        public static final int VIEW_TYPE_NO_RESULTS = 1;

        public TopicRecyclerAdapter(Activity activity, ImageManager imageManager, List<RecyclingViewHolder.ListItem> items) {
            super(items);
            this.mActivity = activity;
            this.imageManager = imageManager;
        }

        /**
         * Returns a view holder for the given view type.
         */
        public RecyclingViewHolder createHolderForType(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final RecyclingViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_TOPIC:
                    View topicCard = TopicViewHolder.inflateView(inflater, parent);
                    holder = new TopicViewHolder(topicCard, mActivity, imageManager);
                    break;
                case VIEW_TYPE_NO_RESULTS:
                    View noResultsView = NoResultsViewHolder.inflate(inflater, parent);
                    holder = new NoResultsViewHolder(noResultsView, mActivity);
                    break;
                default:
                    throw new RuntimeException("Invalid view type");
            }
            return holder;
        }
    }

    /**
     * The view holder used by {@link TopicRecyclerAdapter}.
     */
    static class TopicViewHolder extends RecyclingViewHolder {
        /**
         * Used to report each toggle back to the activity's pending count.
         */
        private final TopicAddActivity activity;
        private View itemView;
        private final ImageManager imageManager;
        /**
         * Each row holder makes its own API instance for follow and unfollow calls, separate from
         * the activity's list requests.
         */
        private final LumiApi lumiApi;
        private AsyncRoundedImageView imageView;
        private TextView titleView;
        private ToggleButton checkBox;

        static View inflateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.topic_add_row, parent, false);
            return view;
        }

        public TopicViewHolder(View itemView, Activity activity, ImageManager imageManager) {
            super(itemView, activity);

            lumiApi = LumiApplication.getInstance().createApiWithOwner(activity, this);
            this.imageManager = imageManager;
            // This cast throws ClassCastException if the holder is created for any other activity.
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

            // The logo only loads when a URL exists; the loader is given the teaser drawable as
            // its fallback image.
            String logoUrl = LumiApi.getTopicLogoUrl(topic);
            if (logoUrl != null) {
                AsyncImageLoader.load(imageView, logoUrl, imageManager, R.drawable.mock_category_teaser);
            }

            titleView.setText(topic.getDisplayName());
            // The box shows the holder's confirmed state, which may differ from a change still
            // waiting for the server.
            checkBox.setChecked(holder.pinned);

            // Listeners are set again on every bind, because the same row view is reused for other
            // topics and clicks must act on the holder bound now.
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
            // The ToggleButton has already flipped itself by this point. The decision uses the
            // box's new state, since holder.pinned changes only after the server answers.
            if (!checkBox.isChecked()) {
                removeTopic(holder);
                // Counting happens right away, before the server answers, so the button reacts to
                // the tap itself.
                activity.updateInterstitialButton(false);
            } else {
                addTopic(holder);
                activity.updateInterstitialButton(true);
            }
        }

        /**
         * A row click has not flipped anything yet, so this checks the current state and sets the
         * box by hand, the opposite of onCheckChanged.
         */
        private void onRowClick(TopicHolder holder, View view) {
            if (checkBox.isChecked()) {
                removeTopic(holder);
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
            // The tracker is fetched now and captured, so the success callback can log the event.
            final Tracker tracker = LumiApplication.getInstance().getTracker();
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
         * pinned turns true only after the server confirms. Removing the cached timeline GET means
         * the next timeline request goes to the network and includes the new topic. The Boolean
         * response is not checked.
         */
        static void onTopicAdded(Tracker tracker, TopicHolder holder, Boolean response) {
            Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.AddTopic, holder.topic.getDisplayName(), 1L).send();
            holder.pinned = true; //  Keep in sync holder state
            VolleyCacheUtils.invalidateUrl(Request.Method.GET, LumiApi.buildUrl("/1/timeline")); //  Invalidate cache to force User Timeline reload
        }

        private void onAddFailed(TopicHolder holder, VolleyError error) {
            // true marks the failed call as an add, so the box goes back to unchecked.
            revertChecked(holder, true);
        }

        /**
         * Mirrors addTopic but unfollows: success marks the holder unpinned, and failure rechecks
         * the box.
         */
        private void removeTopic(final TopicHolder holder) {
            final Tracker tracker = LumiApplication.getInstance().getTracker();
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

        static void onTopicRemoved(Tracker tracker,  TopicHolder holder, Boolean response) {
            Analytics.eventTracker(tracker, Analytics.Category.AddTopics, Analytics.Action.RemoveTopic, holder.topic.getDisplayName(), 1L).send();
            holder.pinned = false; //  Keep in sync holder state
            VolleyCacheUtils.invalidateUrl(Request.Method.GET, LumiApi.buildUrl("/1/timeline")); //  Invalidate cache to force User Timeline reload
        }

        private void onRemoveFailed(TopicHolder holder, VolleyError error) {
            revertChecked(holder, false);
        }

        /**
         * addInsteadRemove names the call that failed; the box and pinned both become its
         * opposite. A failed add (true) leaves the box unchecked with pinned false, and a failed
         * remove leaves it checked with pinned true. Nothing is changed once the activity is no
         * longer alive, and pendingCount is not undone.
         */
        private void revertChecked(TopicHolder holder, boolean addInsteadRemove) {
            //  Alive activity check
            if (LayoutUtils.isActivityAlive(getActivity())) {
                checkBox.setChecked(!addInsteadRemove);
                holder.pinned = addInsteadRemove ? false : true;
                Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
