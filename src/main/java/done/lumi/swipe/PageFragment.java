/*
 * Shows one swipeable card for a brick: a header image, the site, title, extract and topics in a
 * scroll view, plus a snap view whose WebView can be opened over the card. The brick either
 * arrives in the arguments or, when only a discover hash is given, is fetched by fetchBrick.
 * bindBrick then binds every view, starts the reactions, likes and follows chain, and notifies the
 * swipe item and listener. The web view shows either an inline HTML extract built from the brick
 * body or the live page, with WebState recording when each load started and its highest progress.
 * A scheduler polls every five seconds and slides in a title bar with other load options when a
 * live load stalls at or below 25 percent. Snap changes, reported to listeners registered in
 * setActionAdapter, trigger lazy loading, analytics and the adapter's action.
 */
package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.WebPageActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Site;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest.FollowsResult;
import done.lumi.api.requests.ReactionsRequest.ReactionsData;
import done.lumi.api.requests.UsersRequest.UsersResult;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.BrickImageView;
import done.lumi.layout.FlowLayout;
import done.lumi.layout.LayoutUtils;
import done.lumi.layout.OverlayableImageView;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.LumiPreferences.PreloadWebView;
import done.lumi.swipe.StackView.SwipeType;
import done.lumi.timeline.SiteActivity;
import done.lumi.timeline.TopicActivity;
import done.lumi.utils.BrickUtils;
import done.lumi.utils.HtmlCleaner;
import done.lumi.utils.NetworkUtils;
import done.lumi.utils.NetworkUtils.ConnectivitySummary;
import done.lumi.utils.Resources;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PageFragment extends SwipeableFragment {

    private static final String LOG_TAG = "PageFragment";

    /**
     * Stores the brick, the inline flag under the "showExtract" key and publisherClickable, which
     * onCreateView reads back. Passing startInline as true makes the card start with the web view
     * snapped open on the cached extract.
     */
    public static PageFragment create(@NonNull Brick brick, boolean startInline, boolean publisherClickable) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putParcelable("brick", brick);
        args.putBoolean("showExtract", startInline);
        args.putBoolean("publisherClickable", publisherClickable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No brick is stored, so fetchBrick shows the loading state and requests the brick by this
     * hash. publisherClickable then falls back to true and showExtract to false, because neither
     * key is present.
     */
    public static PageFragment createForDiscoverHash(String slug) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString("brickShortDiscoverHash", slug);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created by loadWebUrl for each live load and shut down and nulled by stopScheduler on a
     * reload, an inline load, a visible page or onDestroy.
     */
    private ScheduledExecutorService scheduler;
    private LumiApi api;
    private BrickLoadedListener brickLoadedListener;
    /**
     * Created in setupReactionsBar every time views are bound with a brick, and released in
     * onDestroy.
     */
    private ReactionsBarHelper reactionsBarHelper;

    /* UI components */
    private SwipeableItem swipeableItem;
    private NestedScrollView scrollView;
    private View rootView;
    private FlowLayout topicsLayout;
    private int bottomMarginPx;
    /**
     * Package-private because the static ChromeClient drives it through its owner reference.
     */
    ProgressBar progressBar;
    /**
     * Null unless restored from saved state. It holds a fraction of the maximum scroll range,
     * which restoreScroll turns back into a pixel offset.
     */
    private Float scrollPercent;
    private View snapView;
    private WebView webView;
    private View titleBar;
    private ViewPropertyAnimator titleAnimator;
    private View webViewErrorView;
    @Nullable private View errorView;

    /**
     * Shared with ChromeClient and the web view clients, and reset by start() at the beginning of
     * every inline or live load.
     */
    final WebState webState = new WebState();

    private Brick brick;

    // Whether or not the web view is open by default.
    private boolean webViewSnappedOpen;
    /**
     * Set once setActionAdapter is called and kept across recreation. It decides whether the site
     * logo animates in or jumps straight to its final place.
     */
    private boolean isOnTop;
    /**
     * True while the inline extract is the intended content, and cleared by loadBrickUrl. While it
     * is true, back with no web history is not consumed, and the adapter gets no open action when
     * the view snaps open.
     */
    private boolean defaultToCached;
    private boolean publisherClickable;
    /**
     * Stops fetchBrick from starting a second request. It is cleared by bindBrick on success or by
     * onBrickError on failure.
     */
    private boolean requestInFlight;

    @Override
    public SwipeType getSwipeType() {
        // Swiping stays blocked until a brick is bound, for example while a discover-hash fetch is
        // pending or after it failed.
        return brick == null ? SwipeType.BLOCKED : SwipeType.LIKE_SKIP;
    }

    /**
     * Called from bindBrick on every bind, whether the brick came from the arguments or from the
     * API.
     */
    public interface BrickLoadedListener {
        void onBrickLoaded(Brick brick);
    }

    @Override public void onNewItem(SwipeableItem swipeableItem) {
        this.swipeableItem = swipeableItem;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The API is created with this fragment as its owner, so onDestroy can cancel the
        // fragment's pending requests through it.
        api = LumiApplication.getInstance().createApiWithOwner(activity, this);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Cancel any requests if the view goes away.
        api.cancelRequests();

        if (reactionsBarHelper != null) {
            reactionsBarHelper.onDestroy();
        }

        if (webView != null) {
            // Release any event handlers from the webview.
            getSnapBehavior().removeAllSnapStateListeners();

            webView.stopLoading();
            // The stall check stops here so no further maybeShowTitleBar calls are scheduled for a
            // destroyed page.
            stopScheduler();

            webView.destroy();
            webView = null;
        }
    }

    @Override @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_fragment, container, false);
        topicsLayout = (FlowLayout) rootView.findViewById(R.id.topics_layout);

        snapView = rootView.findViewById(R.id.snap_card_view);
        webView = ((WebView) rootView.findViewById(R.id.web_view));

        progressBar = ((ProgressBar) rootView.findViewById(R.id.progress_bar));
        progressBar.setProgress(0);

        titleBar = rootView.findViewById(R.id.titlebar_card);
        // The bar is moved up by its own height. showTitleBarAnimated later animates translationY
        // back to 0.
        titleBar.setTranslationY(-titleBar.getHeight()); // Hide it off screen.

        webViewErrorView = rootView.findViewById(R.id.web_view_error);

        android.content.res.Resources r = getResources();
        // The dimension in pixels is divided by density to get density-independent units. For
        // example, 48 px at density 3.0 gives 16, which applyBottomMargin writes into the page as
        // CSS pixels.
        bottomMarginPx = (int) (r.getDimension(R.dimen.page_fragment_margin_bottom) / r.getDisplayMetrics().density);

        Bundle bundle = getArguments();
        // This is null for fragments made by createForDiscoverHash, and fetchBrick then loads the
        // brick from the API.
        brick = bundle.getParcelable("brick");

        // If the caller asks for the extract, start with the web view open.
        defaultToCached = bundle.getBoolean("showExtract", false);
        publisherClickable = bundle.getBoolean("publisherClickable", true);
        // Starting on the inline extract means the web view also starts snapped open.
        if (defaultToCached) {
            webViewSnappedOpen = true;
        }

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // If the system is restoring us, restore our state.
        if (savedInstanceState != null) {
            // Restored values override the ones just read from the arguments. If the key is
            // absent, getFloat yields 0, which restoreScroll treats as the top.
            scrollPercent = savedInstanceState.getFloat("SCROLL_PERCENT");
            webViewSnappedOpen = savedInstanceState.getBoolean("WEBVIEW_SNAPPED_OPEN", false);
            defaultToCached = savedInstanceState.getBoolean("DEFAULT_TO_CACHED", false);
            isOnTop = savedInstanceState.getBoolean("IS_ON_TOP", false);
        }

        // This runs on every view creation. When a brick is already present it binds synchronously
        // before the view is returned.
        fetchBrick();

        return rootView;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (scrollView != null) {
            // Scroll is saved as a fraction so it maps onto a different content height after
            // recreation. The open state is read from the snap view's current visibility, not from
            // webViewSnappedOpen.
            float scrollFraction = LayoutUtils.scrollFraction(scrollView);
            outState.putFloat("SCROLL_PERCENT", scrollFraction);
            outState.putBoolean("WEBVIEW_SNAPPED_OPEN", SnapViewBehavior.isSnapViewFullyVisible(snapView));
            outState.putBoolean("DEFAULT_TO_CACHED", defaultToCached);
            outState.putBoolean("IS_ON_TOP", isOnTop);
        }
    }

    /**
     * Returns true only when back was consumed. Web history is tried first, then closing the snap
     * view. If the inline extract is the default content and there is no history, back is left to
     * the caller.
     */
    @Override public boolean onBackPressed() {
        // This fragment cancels the back action in one of two scenarios:
        //  - closing the webview.
        //  - navigating back in history of the webview.
        if (!LayoutUtils.isSupportFragmentAlive(this) || !SnapViewBehavior.isSnapViewFullyVisible(snapView)) {
            return false;
        }

        if (canGoBackInWebView()) {
            webView.goBack();
        } else {
            if (defaultToCached) return false;
            // The view closes without animation, so updateSnapState sends no ClosedWebView event.
            getSnapBehavior().snap(scrollView, snapView, false);
        }

        return true;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Post snap the web view based on the newer configuration.
        getSnapBehavior().postUpdateSnapState(scrollView, snapView, webViewSnappedOpen);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the fragment, so page scripts and timers
        // follow the fragment's lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override public void setActionAdapter(ActionAdapter adapter) {
        // Marks this card as the top one, so site logos that load after this point animate in.
        isOnTop = true;
        getSnapBehavior().addSnapStateListener((isOpen, animated) -> {
            updateSnapState(adapter, isOpen, animated);
        });
    }

    /**
     * When the view is closed or there is no brick, the adapter's action is cleared with null.
     * When it is open, the live page is loaded if nothing has loaded yet, and the adapter gets
     * openBrickUrl unless the inline extract is the default. Only animated transitions are
     * tracked; forced snaps with animated false send no event.
     */
    private void updateSnapState(ActionAdapter adapter, boolean isOpen, boolean animated) {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        if (!isOpen || brick == null) {
            // Snap view is closed.
            if (animated) {
                Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.ClosedWebView).send();
            }
            if (adapter != null) {
                adapter.runAction(null);
            }
        } else {
            // started stays false until an inline or live load calls WebState.start. loadBlankPage
            // does not call it, so snapping open over the about:blank placeholder triggers the
            // live load.
            if (!webState.started) {
                loadBrickUrl(brick);
            }

            // Snap view is open.
            if (animated) {
                Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.ExpandedWebView).send();
            }
            if (!defaultToCached) {
                if (adapter != null) {
                    // openBrickUrl opens brick.getUrl(), not the AMP URL that loadBrickUrl
                    // prefers.
                    adapter.runAction(this::openBrickUrl);
                }
            }
        }

        // Kept so onConfigurationChanged can re-apply the same state.
        webViewSnappedOpen = isOpen;
    }

    final void openBrickUrl() {
        openUrl(brick.getUrl());
    }

    private boolean isOnTopState() {
        return isOnTop;
    }

    private void setContentVisibility(int visibility) {
        scrollView.setVisibility(visibility);
        snapView.setVisibility(visibility);
    }

    final WebState getWebState() {
        return webState;
    }

    public void setBrickLoadedListener(BrickLoadedListener listener) {
        brickLoadedListener = listener;
    }

    /**
     * The previous history entry must exist and be a real page; entries that are empty,
     * data:text/html or about:blank do not count. For example, with history [about:blank, article]
     * at index 1, the target index 0 is about:blank, so this returns false and back closes the
     * view instead.
     */
    private boolean canGoBackInWebView() {
        WebBackForwardList history = webView.copyBackForwardList();
        int targetIndex = history.getCurrentIndex() - 1;
        boolean isPastSize = targetIndex >= history.getSize();
        if (targetIndex < 0 || isPastSize) {
            return false;
        }

        String url = history.getItemAtIndex(targetIndex).getUrl();
        if (url == null || url.isEmpty() || url.startsWith("data:text/html") || url.equals("about:blank")) {
            return false;
        }

        return true;
    }

    /**
     * Either binds the brick already held or fetches it by the discover hash. The flag is set
     * before bindBrick so the synchronous path clears it too.
     */
    private void fetchBrick() {
        if (requestInFlight) {
            Log.d(LOG_TAG, "Attempted to fetch a brick but a request is in flight already, ignoring.");
            return;
        }

        requestInFlight = true;

        // Lazy load the brick, if we have to
        if (brick != null) {
            bindBrick(brick);
        } else {
            showLoadingState();

            // Get the discover hash. Throw an exception if it doesn't exist.
            String discoverLinkHash = getArguments().getString("brickShortDiscoverHash", null);
            if (discoverLinkHash == null) {
                // Reached only when the arguments hold neither a brick nor a discover hash, since
                // create always stores a brick.
                throw new AssertionError("No discover hash.");
            }

            // Both callbacks, bindBrick and onBrickError, clear requestInFlight.
            api.getBrickByLink(discoverLinkHash, this::bindBrick, this::onBrickError);
        }
    }

    /**
     * Stores the brick, binds views, then notifies the swipe item and the listener. Reactions are
     * fetched only when the brick has none yet.
     */
    final void bindBrick(@NonNull Brick brick) {
        requestInFlight = false;
        this.brick = brick;

        bindViews(rootView);
        if (this.brick.getReactions() == null) {
            // The chain runs reactions, then page likes, then the current user's follows, then
            // applyReactions. A failure at any step goes to onReactionsError.
            fetchReactions(brick);
        }

        // Notify the gesture deck that the brick has been loaded.
        if (swipeableItem != null) {
            swipeableItem.setValue(brick);
        }

        if (brickLoadedListener != null) {
            brickLoadedListener.onBrickLoaded(this.brick);
        }
    }

    private void fetchReactions(@NonNull Brick brick) {
        api.getReactions(brick, reactions -> fetchPageLikes(brick, reactions), this::onReactionsError);
    }

    private void fetchPageLikes(@NonNull Brick brick, @NonNull final ReactionsData reactions) {
        api.getPageLikes(brick.getId(), users -> fetchUserFollows(reactions, users), this::onReactionsError);
    }

    private void fetchUserFollows(ReactionsData reactions, UsersResult usersResult) {
        api.getUserFollows(UserRef.ME, follows -> onFollowsLoaded(reactions, usersResult, follows), this::onReactionsError);
    }

    private void onFollowsLoaded(ReactionsData reactions, UsersResult users, FollowsResult followsResult) {
        applyReactions(reactions, users, followsResult);
    }

    /**
     * Marks each liking user whom the current user follows. This relies on User equality and
     * hashing for the set lookup. For example, likes [a, b] and following [b] leave only b with
     * following set to true.
     */
    private void applyReactions(ReactionsData reactions, UsersResult usersResult, FollowsResult followsResult) {
        if (brick == null) {
            return;
        }

        // Take the follows from the follows request and attach them to
        // the user objects we got from the page likes.
        Set<User> followedUsers = new HashSet<>(followsResult.following);
        for (User user : usersResult.users) {
            if (followedUsers.contains(user)) {
                user.following = true;
            }
        }

        brick.setLikes(usersResult.users);
        brick.applyReactionsData(reactions);
        // Observers are notified once, after likes and reactions are both applied.
        brick.notifyObservers();
    }

    /**
     * Clears likes and reactions so observers stop waiting for data that will not arrive.
     */
    final void onReactionsError(VolleyError volleyError) {
        if (brick != null) {
            Log.w(LOG_TAG, "Cannot fetch reactions/likes for brick.", volleyError);
            brick.clearLikes();
            brick.clearReactions();
            brick.notifyObservers();
        }
    }

    public Brick getBrick() {
        return brick;
    }

    /**
     * Maps the failure to title and message strings, a button and an analytics label. No
     * connection or a timeout offers retry. A ServerError with status 404 offers close. Everything
     * else, including a ServerError with another status or no response, offers retry.
     */
    final void onBrickError(VolleyError volleyError) {
        requestInFlight = false;

        int titleResource;
        int messageResource;
        String analyticsLabel;
        boolean showRetry = false;
        if (volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError) {
            // Couldn't connect or took too long to connect.
            titleResource = R.string.page_fragment_no_connection_title;
            messageResource = R.string.page_fragment_no_connection_message;
            analyticsLabel = "no connection";
            showRetry = true;
        } else if (volleyError instanceof ServerError && volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == 404) {
            titleResource = R.string.page_fragment_404_title;
            messageResource = R.string.page_fragment_404_message;
            analyticsLabel = "404 not found";
        } else {
            titleResource = R.string.page_fragment_server_error_title;
            messageResource = R.string.page_fragment_server_error_message;
            analyticsLabel = "server error / unknown failure";
            showRetry = true;
        }

        showError(titleResource, messageResource, showRetry);
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.ShowError, analyticsLabel).send();
    }

    /**
     * The stub is inflated once and the same view is reused here and by showLoadingState. The
     * single button is re-labelled and its listener replaced on every call.
     */
    private void showError(int errorTitleResource, int errorMessageResource, boolean showRetry) {
        if (errorView == null) {
            ViewStub errorViewStub = Views.findViewById(rootView, R.id.error_view_stub);
            errorView = errorViewStub.inflate();
        }

        View progressBarView = errorView.findViewById(R.id.error_progress_bar);
        View errorContentView = errorView.findViewById(R.id.error_content);
        TextView errorTitle = (TextView) errorView.findViewById(R.id.error_title);
        TextView errorMessage = (TextView) errorView.findViewById(R.id.error_message);
        Button buttonView = (Button) errorView.findViewById(R.id.error_retry_close_button);

        // Hide content, show error, hide spinners.
        setContentVisibility(View.INVISIBLE);
        progressBarView.setVisibility(View.GONE);
        errorContentView.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.VISIBLE);

        errorTitle.setText(errorTitleResource);
        errorMessage.setText(errorMessageResource);

        if (showRetry) {
            buttonView.setText(R.string.page_fragment_action_retry);
            buttonView.setOnClickListener(this::onRetryClick);
        } else {
            buttonView.setText(R.string.page_fragment_action_close);
            buttonView.setOnClickListener(this::onCloseClick);
        }
    }

    /**
     * onBrickError already cleared requestInFlight and the brick is still null, so this shows the
     * loading state and requests the hash again.
     */
    final void onRetryClick(View unused) {
        fetchBrick();
    }

    final void onCloseClick(View unused) {
        getAdapter().dismissPage(false);
    }

    /**
     * Shares errorView with showError. The button is made INVISIBLE rather than GONE, so it keeps
     * its space while the spinner shows.
     */
    private void showLoadingState() {
        if (errorView == null) {
            ViewStub errorViewStub = Views.findViewById(rootView, R.id.error_view_stub);
            errorView = errorViewStub.inflate();
        }

        View loadingContentView = errorView.findViewById(R.id.error_content);
        View progressBarView = errorView.findViewById(R.id.error_progress_bar);
        Button buttonView = (Button) errorView.findViewById(R.id.error_retry_close_button);

        // Hide content
        setContentVisibility(View.INVISIBLE);
        loadingContentView.setVisibility(View.VISIBLE);
        progressBarView.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the content visible again after showLoadingState or showError hid it, then binds each
     * part from the current brick.
     */
    private void bindViews(@NonNull View rootView) {
        setContentVisibility(View.VISIBLE);

        bindImage(rootView);
        bindSite(rootView);

        bindDescription(rootView);
        bindTitle(rootView);
        setupWebView();

        bindSubtitle(rootView);
        bindTopics();
        bindSnapButton();
        setupReactionsBar();
    }

    private void setupReactionsBar() {
        if (brick == null) {
            return;
        }

        View reactionsBarView = rootView.findViewById(R.id.reactions_bar_card);
        // The helper gets the activity, the API, the adapter and the brick for this card.
        reactionsBarHelper = new ReactionsBarHelper(getActivity(), api, reactionsBarView, getAdapter(), brick);
    }

    private void bindImage(@NonNull View rootView) {
        ImageManager imageManager = LumiApplication.from(getActivity()).getImageManager();

        BrickImageView imageView = ((BrickImageView) Views.findViewById(rootView, R.id.image_view));
        // When bindBrick returns true, the overdraw is set to -10. When it returns false, the card
        // gets a plain background and no dark overlay.
        boolean shouldOverdraw = imageView.bindBrick(brick, imageManager, 1.0f);

        if (shouldOverdraw) {
            imageView.setOverdraw(-10);
        } else {
            // There is no image, so give the card a plain background and
            // hide the dark overlay.
            imageView.setBackgroundColor(Resources.getColor(getContext(), R.color.lumi_background_lighter));
            Views.findViewById(rootView, R.id.image_dark_overlay).setVisibility(View.GONE);
        }

        // This is true when the brick has an image or a video. With neither, the header is given a
        // dark background and light site and title text.
        boolean showVideo = brick != null && (brick.hasImage() || brick.hasVideo());
        if (!showVideo) {
            View headerContainer = rootView.findViewById(R.id.card_header_container);

            // Change the color scheme for the site and header.
            int colorId = Resources.getColor(getContext(), R.color.lumi_dark_text);
            int textId = Resources.getColor(getContext(), R.color.lumi_light_text);
            headerContainer.setBackgroundColor(colorId);
            ((TextView) Views.findViewById(headerContainer, R.id.site_text_view)).setTextColor(textId);
            ((TextView) Views.findViewById(headerContainer, R.id.title_text_view)).setTextColor(textId);
        }

        if (brick == null || !brick.hasVideo()) {
            // We're done if there is no video.
            return;
        }

        // Video bricks get a centred play icon, and tapping the image opens the video URL
        // externally.
        imageView.setOverlayIcon(Resources.getDrawable(getContext(), R.drawable.ic_play_circle_filled_black_48dp));
        imageView.setOverlayIconPosition(OverlayableImageView.OverlayIconPosition.CENTER);
        imageView.setOnClickListener(this::onOverlayClick);
    }

    final void onOverlayClick(View unused) {
        playVideo();
    }

    private void playVideo() {
        if (brick != null) {
            // Open the video using an external handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(brick.getVideoUrl()));
            startActivity(intent);

            // Track the event
            Tracker tracker = LumiApplication.getInstance().getTracker();
            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.PlayVideo).send();
        }
    }

    /**
     * The logo starts collapsed: it is scaled to 0 and shifted left by its width plus margins, and
     * the title is shifted by the same amount, so no gap shows until a logo arrives. For example,
     * width 32 with margins 4 and 8 shifts both views by -44.
     */
    private void bindSite(@NonNull View rootView) {
        final View headerView = rootView.findViewById(R.id.card_header_container);
        final TextView siteNameView = ((TextView) rootView.findViewById(R.id.site_text_view));
        final ImageView logoImageView = ((ImageView) rootView.findViewById(R.id.site_logo_image_view));
        final View titleView = Views.findViewById(rootView, R.id.site_title_container);

        // Set up the layout for the translation animation.
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) logoImageView.getLayoutParams());
        int logoWidth = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
        titleView.setTranslationX(-logoWidth);
        logoImageView.setTranslationX(-logoWidth);
        logoImageView.setScaleX(0);
        logoImageView.setScaleY(0);


        if (brick != null) {
            final Site site = brick.getSite();
            siteNameView.setText(site.getDisplayName());

            if (publisherClickable) {
                // The header opens the site only when the caller allowed publisher clicks.
                headerView.setOnClickListener(view -> openSite(site, view));
            }

            // Fetch the site logo.
            api.getSiteLogo(site,
                    logoBitmap -> onSiteLogoLoaded(logoImageView, titleView, logoBitmap),
                    error -> logSiteLogoError(site, error));
        } else {
            siteNameView.setText("");
        }
    }

    private void openSite(Site site, View view) {
        SiteActivity.start(getActivity(), site);
    }

    private void onSiteLogoLoaded(final ImageView imageView, final View titleView, Bitmap logoBitmap) {
        // A null bitmap leaves the logo collapsed and the title shifted.
        if (logoBitmap != null) {
            imageView.setImageBitmap(logoBitmap);
            animateLogo(imageView, titleView);
        }
    }

    private static void logSiteLogoError(Site site, VolleyError error) {
        Log.w(LOG_TAG, "Couldn't fetch site logo for " + site, error);
    }

    private void animateLogo(final ImageView imageView, final View titleView) {
        // The top card animates the logo and title over 500 ms. Other cards get the final scale
        // and translation at once.
        if (isOnTopState()) {
            imageView.animate()
                    .setDuration(500L)
                    .scaleY(1)
                    .scaleX(1)
                    .translationX(0)
                    .start();

            titleView.animate()
                    .setDuration(500L)
                    .translationX(0)
                    .start();
        } else {
            imageView.setScaleX(1);
            imageView.setScaleY(1);
            imageView.setTranslationX(0);
            titleView.setTranslationX(0);
        }
    }

    /**
     * Fills title_text_view in the header from BrickUtils.getBrickTitle. It hides the view when
     * there is no brick or that title is null.
     */
    private void bindDescription(@NonNull View rootView) {
        // Bind title.
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        if (brick != null) {
            CharSequence title = BrickUtils.getBrickTitle(getContext(), brick);
            if (title != null) {
                titleTextView.setText(title);
                return;
            }
        }
        titleTextView.setVisibility(View.GONE);
    }

    private void bindTitle(@NonNull View rootView) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.page_title);
        TypefaceUtils.applyTypeface(titleTextView, TypefaceUtils.sourceSansSemiboldFont);
        // Without a brick, page_title keeps its current text; only the typeface is applied.
        if (brick != null) {
            titleTextView.setText(brick.getTitle());
        }
    }

    private void bindSubtitle(@NonNull View rootView) {
        // Bind subtitle.
        TextView contentTextView = (TextView) rootView.findViewById(R.id.page_subtitle);
        TypefaceUtils.applyTypeface(contentTextView, TypefaceUtils.polyRegularFont);
        // The extract is shown only when it is non-null and non-empty; otherwise the view is
        // removed from layout.
        if (brick != null && brick.getExtract() != null && !brick.getExtract().isEmpty()) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(brick.getExtract());
        } else {
            contentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the web view and loads its initial content.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // Runs only once a brick is bound, since every content choice below needs it.
        if (brick == null) {
            return;
        }

        webView.setFocusableInTouchMode(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Scripts run, but they cannot open new windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDefaultTextEncodingName("utf-8");

        // Update the progress bar.
        webView.setWebChromeClient(new ChromeClient(this));

        // There are three outcomes. The inline extract is shown when the caller asked for it. The
        // live page loads when preload preferences allow. Otherwise about:blank is loaded, for
        // example with WIFI_ONLY on mobile data, and the live page loads later when the view snaps
        // open, because webState.started is still false.
        if (defaultToCached) {
            // Show the cached extract.
            loadBrickInline(brick);
        } else if (shouldPreloadWebView()) {
            // Preload the live page if the preferences allow it.
            loadBrickUrl(brick);
        } else {
            loadBlankPage();
        }

        // In any case, restore scroll and apply any other snap state.
        restoreScroll();

        // The snap view is forced to the state read from the arguments or the saved state.
        getSnapBehavior().forceSnap(scrollView, snapView, webViewSnappedOpen);
    }

    /**
     * Any preference other than WIFI_ONLY and NEVER allows preloading. WIFI_ONLY requires a
     * non-null connectivity summary of type TYPE_WIFI, so an unknown connection counts as not
     * Wi-Fi.
     */
    private boolean shouldPreloadWebView() {
        // Preload unless the preferences say otherwise.
        boolean shouldPreloadWebViewWifi = true;
        PreloadWebView preloadWebView = LumiPreferences.forContext(getContext()).getPreloadWebView();
        switch(preloadWebView) {
            case WIFI_ONLY:
                ConnectivitySummary summary = NetworkUtils.getConnectivitySummary();
                shouldPreloadWebViewWifi = summary != null && summary.type == ConnectivityManager.TYPE_WIFI;
                break;
            case NEVER:
                shouldPreloadWebViewWifi = false;
                break;
            default:
                break;
        }
        return shouldPreloadWebViewWifi;
    }

    /**
     * webState is not touched here, so a blank page never counts as a started load.
     */
    public void loadBlankPage() {
        webView.loadUrl("about:blank");
    }

    /**
     * The AMP URL is preferred when present. Clearing defaultToCached makes back close the web
     * view and lets the adapter receive the open action from then on.
     */
    public void loadBrickUrl(Brick brick) {
        String url = brick.getAmpUrl() != null ? brick.getAmpUrl() : brick.getUrl();
        defaultToCached = false;
        loadWebUrl(url);
    }

    private void loadBrickInline(Brick brick) {
        WebSettings brickSettings = webView.getSettings();
        // Wide viewport and overview mode are turned off so the extract lays out at device width;
        // loadWebUrl turns both back on.
        brickSettings.setUseWideViewPort(false);
        brickSettings.setLoadWithOverviewMode(false);

        // Wrap the title in an h1 header.
        String title = brick.getTitle() != null ? TextUtils.htmlEncode(brick.getTitle()) : null;
        // The title is HTML-escaped before it is wrapped in the header tag.
        String titleTag = "<h1 class=\"lumi-header\">" + title + "</h1>";
        String html = "<html><head><link rel='stylesheet' type='text/css' href='css/reader.css' />" +
                "<meta name=\"viewport\" width=\"width=device-width,minimum-scale=1,initial-scale=1\">" +
                "</head>" + "<body>" + titleTag + HtmlCleaner.clean(brick.getBodyHtml()) + "</body></html>";

        // On finish, the inline client adds the bottom margin by script and records the end time
        // that elapsedMillis uses.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                applyBottomMargin();
                webState.finish();
            }
        });

        // Load html text into the web view.
        webView.stopLoading();
        webState.start();
        // The asset base URL lets the relative css/reader.css resolve from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        // Inline content needs no stall check or title bar, so both are stopped.
        stopScheduler();
        hideTitleBar();
    }

    private void loadWebUrl(String url) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // API levels below 21 get WebViewClientKitkat, and later levels get WebViewClientDefault;
        // both receive this fragment.
        WebViewClientBase webViewClientBase = Build.VERSION.SDK_INT < 21 ?
                new WebViewClientKitkat(this) : new WebViewClientDefault(this);

        webView.setWebViewClient(webViewClientBase);

        webView.stopLoading();
        webState.start();
        // History is cleared before the new load so earlier pages do not count for back
        // navigation.
        webView.clearHistory();
        webView.loadUrl(url);
        stopScheduler();
        hideTitleBar();

        // Each load gets a fresh executor, and stopScheduler() above shuts down the previous one.
        // It checks every 5 seconds, starting 5 seconds after the load, on the main thread as it
        // touches views.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> rootView.post(this::maybeShowTitleBar), 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Shows the bar only when progress never passed 25 and more than 5 seconds have elapsed. For
     * example, with a load that peaks at 20 percent, the first check at about 5000 ms may not
     * exceed the threshold, but the check at about 10 s shows the bar. The alive check covers runs
     * posted after the fragment went away.
     */
    final void maybeShowTitleBar() {
        if (webState.maxProgress <= 25 && webState.elapsedMillis() > TimeUnit.SECONDS.toMillis(5)) {
            if (LayoutUtils.isSupportFragmentAlive(this)) {
                showTitleBarAnimated();
            }
        }
    }

    /**
     * The load has passed the stall threshold, so the title bar offering another load goes.
     */
    final void showPage() {
        hideTitleBar();
    }

    /**
     * The page shows; the stalled-load check of this load is no longer needed.
     */
    final void markPageVisible() {
        stopScheduler();
    }

    /**
     * shutdownNow stops future checks. A check already posted to rootView still runs and passes
     * through maybeShowTitleBar's conditions.
     */
    final void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * The stub is inflated only if onCreateView's lookup found no error view. The failed page is
     * replaced by about:blank and the web view is hidden. Retry reloads the same URL, and the
     * cache button, shown only with a brick, loads the inline extract.
     */
    final void showWebError(int messageResource, String url) {
        if (webViewErrorView == null) {
            ViewStub errorViewStub = Views.findViewById(rootView, R.id.web_view_error_stub);
            webViewErrorView = errorViewStub.inflate();
        }

        TextView mainTextView = Views.findViewById(webViewErrorView, R.id.error_main_text);
        View retryButton = Views.findViewById(webViewErrorView, R.id.error_retry_button);
        View useCacheButton = Views.findViewById(webViewErrorView, R.id.error_web_cache_button);

        // The flag stays set, because loadBlankPage does not call WebState.start.
        webState.failed = true;
        loadBlankPage();
        webView.setVisibility(View.INVISIBLE);
        webViewErrorView.setVisibility(View.VISIBLE);
        mainTextView.setText(messageResource);

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.WebViewError).send();

        Runnable retry = () -> loadWebUrlIfAlive(url);
        retryButton.setOnClickListener(view -> retry.run());

        if (brick != null) {
            useCacheButton.setVisibility(View.VISIBLE);
            useCacheButton.setOnClickListener(this::onRetryWebClick);
        } else {
            useCacheButton.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the reload once the fragment is gone. Otherwise it reloads, swaps the error view back
     * for the web view and clears the failed flag.
     */
    private void loadWebUrlIfAlive(String url) {
        if (!LayoutUtils.isSupportFragmentAlive(this)) {
            return;
        }

        loadWebUrl(url);
        webView.setVisibility(View.VISIBLE);
        webViewErrorView.setVisibility(View.GONE);

        webState.failed = false;
    }

    /**
     * Loads the inline extract in place of the failed live page and restores the web view.
     */
    final void onRetryWebClick(View unused) {
        loadBrickInline(brick);
        webView.setVisibility(View.VISIBLE);
        webViewErrorView.setVisibility(View.GONE);

        webState.failed = false;
    }

    /**
    * Animate the titlebar into the page content.
    */
    private void showTitleBarAnimated() {
        // Returns while a show or hide animation is tracked, so the bar is not animated twice.
        if (titleAnimator != null) {
            return;
        }

        ImageView menuButton = Views.findViewById(rootView, R.id.menu_button);
        View closeButton = Views.findViewById(rootView, R.id.web_view_close_button);
        // With a brick, the menu button reloads the live page and the close button loads the
        // inline extract. Without one, both are hidden.
        if (brick != null) {
            menuButton.setOnClickListener(this::onLoadCachedClick);
            menuButton.setVisibility(View.VISIBLE);

            closeButton.setOnClickListener(this::onLoadInlineClick);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setOnClickListener(null);
            menuButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        // The animation is not started explicitly; ViewPropertyAnimator begins it on the next
        // frame. The start action makes the bar visible before it slides down.
        titleAnimator = titleBar.animate()
                .setDuration(120L)
                .translationY(0)
                .withStartAction(this::showTitleBar)
                .withEndAction(this::onTitleShowEnd);
    }

    final void onLoadCachedClick(View unused) {
        loadBrickUrl(brick);
    }

    final void onLoadInlineClick(View unused) {
        loadBrickInline(brick);
    }

    final void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    final void onTitleShowEnd() {
        titleAnimator = null;
    }

    final void hideTitleBar() {
        // Cancels an in-progress show before sliding the bar up. The bar stays VISIBLE afterwards,
        // moved up by its height.
        if (titleAnimator != null) {
            titleAnimator.cancel();
        }
        if (titleBar.getVisibility() == View.VISIBLE) {
            titleAnimator = titleBar.animate()
                    .setDuration(120L)
                    .translationY(-titleBar.getHeight())
                    .withEndAction(this::onTitleHideEnd);
            titleAnimator.start();
        }
    }

    final void onTitleHideEnd() {
        titleAnimator = null;
    }

    /**
     * Reuses the existing child TextViews, so at most that many topics appear. For example, 5
     * children and 3 topics fill three views and hide two, while 7 topics show only the first 5.
     */
    private void bindTopics() {
        if (brick != null) {
            List<Topic> topics = brick.getVisibleTopics();

            // Reuse the views.
            int topicViewsCount = topicsLayout.getChildCount();
            for (int i = 0; i < topicViewsCount; i++) {
                TextView topicView = ((TextView) topicsLayout.getChildAt(i));
                if (i < topics.size()) {
                    Topic topic = topics.get(i);
                    topicView.setText(topic.getDisplayName());
                    topicView.setOnClickListener(view -> openTopic(topic, view));
                    topicView.setVisibility(View.VISIBLE);
                } else {
                    topicView.setVisibility(View.GONE);
                }
            }
            // An empty topic list hides the whole flow layout.
            if (topics.isEmpty()) {
                topicsLayout.setVisibility(View.GONE);
            } else {
                topicsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    final void openTopic(Topic topic, View view) {
        TopicActivity.start(getActivity(), topic);

    }

    private void bindSnapButton() {

        // Find the snap button.
        final SnapViewBehavior behavior = getSnapBehavior();
        TextView textView = ((TextView) rootView.findViewById(R.id.snap_button));

        // Apply the click action.
        textView.setOnClickListener(view -> snapOnClick(behavior, view));
    }

    private void snapOnClick(SnapViewBehavior behavior, View unused) {
        // The snap is animated, so updateSnapState records it as an expand or close event.
        behavior.snap(scrollView, snapView, true);
    }

    private SnapViewBehavior getSnapBehavior() {
        // Assumes the snap view's CoordinatorLayout behavior is a SnapViewBehavior.
        return (SnapViewBehavior) ((CoordinatorLayout.LayoutParams) snapView.getLayoutParams()).getBehavior();
    }

    /**
     * Multiplies the saved fraction by the current maximum range; for example, 0.5 × 800 gives
     * 400. The result is applied in a post so it lands after pending layout.
     */
    private void restoreScroll() {
        // Restore scroll.
        int scrollPosition = 0;
        if (scrollPercent != null) {
            float newScroll = scrollPercent * LayoutUtils.maxScrollRange(scrollView);
            scrollPosition = (int) newScroll;
        }

        final int finalScrollPosition = scrollPosition;
        scrollView.post(() -> setScrollPosition(finalScrollPosition));
    }

    final void setScrollPosition(int scrollPosition) {
        scrollView.setScrollY(scrollPosition);
    }

    public void viewOriginal() {
        if (brick != null) {
            // Uses the same animated snap as the snap button, then records a ViewOriginal event.
            getSnapBehavior().snap(scrollView, snapView, true);

            Tracker tracker = LumiApplication.getInstance().getTracker();
            Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.ViewOriginal).send();
        }
    }

    /**
     * Opens the URL in an external browser or in WebPageActivity, depending on the preference. The
     * page transition is overridden in both cases, and nothing happens once the fragment is no
     * longer alive.
     */
    final void openUrl(String url) {
        if (!LayoutUtils.isSupportFragmentAlive(this)) {
            return;
        }

        if (shouldOpenExternally()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), WebPageActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.open_page, R.anim.zoom_exit);
    }

    /**
     * Adds extra margin to the bottom of the page body.
     */
    final void applyBottomMargin() {
        // Locale.US keeps the digits ASCII. The trailing void 0 stops the script's result from
        // replacing the current document.
        webView.loadUrl(String.format(Locale.US, "javascript:document.body.style.marginBottom=\"%dpx\"; void 0", bottomMarginPx));
    }

    private boolean shouldOpenExternally() {
        return LumiPreferences.forContext(getContext()).isOpenInBrowser();
    }

    /**
     * Timing and progress of the current web load. start() resets every field; finish() sets only
     * the end time.
     */
    static class WebState {
        long endTime;
        boolean failed = false;
        int maxProgress;
        boolean started = false;
        long startTime;

        WebState() {
        }

        /**
         * Measures up to now while the load is running and up to endTime once it has finished. For
         * example, start at 1000 gives 6000 at 7000; after finish at 3000 it stays 2000.
         */
        long elapsedMillis() {
            long last = this.endTime == 0 ? System.currentTimeMillis() : this.endTime;
            return last - this.startTime;
        }

        void start() {
            this.started = true;
            this.startTime = System.currentTimeMillis();
            this.endTime = 0;
            this.failed = false;
            this.maxProgress = 0;
        }

        void finish() {
            this.endTime = System.currentTimeMillis();
        }
    }

    /**
     * Static, holding an explicit owner so the fragment's progress bar and WebState can be
     * reached.
     */
    static class ChromeClient extends WebChromeClient {
        final PageFragment owner;

        ChromeClient(PageFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are logged and cancelled, and returning true stops the WebView from showing a
            // dialog.
            Log.i("PageFragment", String.format("Page %s attempted to show a Javascript dialog with message: %s", url, message));
            result.cancel();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            this.owner.progressBar.setProgress(progress);
            // Progress past 25 hides the title bar and stops the stall check. This repeats on
            // every later event, and repeated calls leave the same state.
            this.owner.webState.maxProgress = Math.max(this.owner.webState.maxProgress, progress);
            if (this.owner.webState.maxProgress > 25) {
                this.owner.showPage();
                this.owner.markPageVisible();
            }
            if (progress == 100) {
                // At 100 the bar fades out over 100 ms. Any lower progress on a new load makes it
                // visible again.
                this.owner.progressBar.animate().alpha(0.0f).setDuration(100).setListener(new FadeOutListener(this)).start();
            } else {
                this.owner.progressBar.setVisibility(View.VISIBLE);
            }
        }

        static class FadeOutListener extends AnimatorListenerAdapter {
            final ChromeClient client;

            FadeOutListener(ChromeClient client) {
                this.client = client;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is reset to 1 before hiding, so the next load shows an opaque bar.
                this.client.owner.progressBar.setAlpha(1.0f);
                this.client.owner.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
