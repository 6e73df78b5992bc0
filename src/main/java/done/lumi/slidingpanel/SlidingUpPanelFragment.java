/*
 * Drives the reactions drawer shown under a swipe stack: a sliding panel whose collapsed bar shows
 * like, comment and share counts, and whose expanded view switches between a comments page, a
 * likes page and a share page. The host must first hand in the panel layout through
 * onPanelSlide(SlidingUpPanelLayout). It then calls setBrick for each new item, which cancels
 * pending requests and reloads the profile, likes and comments. Likes come from two chained
 * requests merged into an ordered map of users to topics, and comments are fetched again and only
 * newer ones are appended. Panel state callbacks reset the view to comments on collapse, slide
 * offsets cross-fade the two headers, and swipes toggle an undo bar.
 */
package done.lumi.slidingpanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.EditProfileActivity;
import done.lumi.activity.SettingsActivity;
import done.lumi.activity.swipe.SwipeContainerActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.Topic;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest.FollowsResult;
import done.lumi.api.requests.ProfileRequest.ProfileResult;
import done.lumi.api.requests.UsersRequest.UsersResult;
import done.lumi.layout.AvatarImageView;
import done.lumi.layout.LayoutUtils;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableItem;
import done.lumi.swipe.UndoView;
import done.lumi.utils.AvatarImageLoader;
import done.lumi.utils.Views;
import done.lumi.view.LikesView;
import done.lumi.view.viewholder.CommentPanelViewHolder;
import done.lumi.view.viewholder.LikesPanelViewHolder;
import done.lumi.view.viewholder.NoResultsViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder.ListItem;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"FieldCanBeLocal"})
public class SlidingUpPanelFragment extends Fragment {

    private static final String TAG = "SlidingUpPanel";

    // Length in milliseconds of the sideways slide used when switching between the likes page and
    // the comments page inside an expanded panel.
    private static final long ANIMATOR_DURATION = 150L;

    // Slide offset that splits the header cross-fade: up to this fraction the collapsed bar fades
    // out, and above it the expanded bar fades in.
    private static final float PANEL_FADE_CUTOFF = 0.25F;

    // UI References
    private UndoView undoView;

    // Collapsed-bar counters, each hidden when its count is zero: the likes counter with GONE, the
    // share and comment counters with INVISIBLE so they keep their space.
    private TextView shareCountText;
    private TextView commentsCountText;
    private TextView likesCountText;
    private AvatarImageView userAvatar;
    private ImageView sendButton;
    private EditText commentInput;

    private View collapsedHeader;

    // Header shown once the panel is more than a quarter open; its title, likes strip, back button
    // and reactions button are swapped per page by the show*Panel methods.
    private View expandedHeader;
    private TextView titleText;
    private LikesView likesView;
    private View headerActionButton;

    // Prompt widgets shown instead of the comment list when the user's profile cannot post; the
    // button leads to the screen that resolves the problem.
    private Button promptButton;
    private TextView promptText;
    private View promptPanel;

    private View reactionsButton;
    private View shareButton;

    private ShareRecyclerView shareList;

    private View likesButton;
    private View commentButton;
    private View commentInputPanel;
    private RecyclerView commentsList;

    // Placeholder covering the panel content; updateBrickViews shows it only when there is no
    // brick.
    private View placeholderView;

    private RecyclerView likesList;

    // Set only by onPanelSlide(SlidingUpPanelLayout); most panel methods dereference it, so that
    // call has to come before setBrick, showPanel or any panel state change.
    private SlidingUpPanelLayout panelLayout;

    // Data
    private LumiApi lumiApi;
    // API instance without this fragment as owner; comment posts go through it, and the
    // cancelRequests calls in this class target only lumiApi, so a post in flight survives a brick
    // change.
    private LumiApi globalApi;
    // Likers of the current brick mapped to their topics, with followed users first; null until
    // the first like load finishes and reset to null by setBrick, and onResume refetches only
    // while it is set.
    private Map<User, List<Topic>> userTopics;
    // Item whose reactions are shown; several methods throw IllegalStateException if they are
    // reached while it is null.
    private Brick brick;

    private Context mContext;
    // True while the likes page was opened through showPanel(true); onBackPressed then goes back
    // to comments instead of collapsing.
    private boolean showingLikes = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the toasts raised from request callbacks.
        mContext = getActivity();

        // Owner-bound API used for likes, follows, profile and comment loads; its requests are
        // cancelled in onDestroy and whenever setBrick switches items.
        lumiApi = LumiApplication.getInstance().createApiWithOwner(mContext, this);

        globalApi = LumiApplication.getInstance().createApi();
    }

    // Only looks up views and prepares the comment list; the collapsed-bar controls are wired
    // later in onPanelSlide(SlidingUpPanelLayout), once the panel layout exists.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sliding_panel_content, container, false);

        placeholderView = rootView.findViewById(R.id.panel_placeholder);

        likesButton = rootView.findViewById(R.id.likes_tab_1);
        commentButton = rootView.findViewById(R.id.comments_tab_1);

        expandedHeader = rootView.findViewById(R.id.expanded_bar);

        titleText = (TextView) rootView.findViewById(R.id.expanded_title);

        likesView = (LikesView) rootView.findViewById(R.id.expanded_likes);

        headerActionButton = rootView.findViewById(R.id.expanded_back);
        // Starts as a plain collapse; showSharePanel, showLikesPanel and showCommentsPanel each
        // replace this listener to fit their page.
        headerActionButton.setOnClickListener(this::onCollapseClicked);

        reactionsButton = rootView.findViewById(R.id.expanded_flip);
        // Opens the likes page with showingLikes set, so back returns to the comments page.
        reactionsButton.setOnClickListener(this::onLikesTabClicked);

        shareButton = Views.findViewById(rootView, R.id.expanded_share);
        shareButton.setOnClickListener(this::onShareClicked);

        collapsedHeader = rootView.findViewById(R.id.collapsed_bar);

        shareCountText = (TextView) collapsedHeader.findViewById(R.id.collapsed_shares_count);
        commentsCountText = (TextView) collapsedHeader.findViewById(R.id.collapsed_comments_count);
        likesCountText = (TextView) collapsedHeader.findViewById(R.id.collapsed_likes_count);

        likesList = (RecyclerView) rootView.findViewById(R.id.likes_list);

        commentInputPanel = rootView.findViewById(R.id.comment_input_panel);

        commentsList = (RecyclerView) rootView.findViewById(R.id.comments_list);
        // Registers the comment list for long-press context menus on its rows.
        registerForContextMenu(commentsList);
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with one loading row; comment rows receive lumiApi for comment
        // actions and globalApi for likes.
        commentsList.setAdapter(new CommentPanelAdapter(this, getActivity(), lumiApi, globalApi));

        promptButton = (Button) Views.findViewById(commentInputPanel, R.id.comment_prompt_button);
        promptPanel = Views.findViewById(rootView, R.id.comment_input_prompt);
        promptText = (TextView) Views.findViewById(rootView, R.id.comment_prompt_text);
        userAvatar = (AvatarImageView) Views.findViewById(commentInputPanel, R.id.avatar);
        sendButton = (ImageView) Views.findViewById(commentInputPanel, R.id.comment_send_button);
        commentInput = (EditText) Views.findViewById(commentInputPanel, R.id.comment_text);

        shareList = (ShareRecyclerView) Views.findViewById(rootView, R.id.share_list);
        undoView = (UndoView) Views.findViewById(rootView, R.id.undo_view);

        shareList.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    private void onCollapseClicked(View ignored) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    // Does nothing until a brick is set.
    private void onShareClicked(View ignored) {
        if (brick != null) {
            Sharing.shareBrick(getActivity(), brick, "generic share from sliding panel");
        }
    }

    private void onShareSheetClicked(View ignored) {
        openSharePanel();
    }

    private void onCommentsTabClicked(View ignored) {
        openCommentPanel();
    }

    private void onCommentButtonClicked(View ignored) {
        openCommentPanel();
    }

    private void onLikesTabClicked(View ignored) {
        showPanel(true);
    }

    // Meant to be called by the host on back: from a likes page opened through showPanel(true) it
    // returns to comments, otherwise it collapses the panel.
    public void onBackPressed() {
        if (LayoutUtils.isFragmentAlive(this)) {
            if (showingLikes) {
                showingLikes = false;
                openCommentPanel();

            } else {
                // Will collapse panel only.
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // cancel all requests on exit.
        lumiApi.cancelRequests();
    }

    // Refreshes likes only after they loaded once for the current brick; fetchUserTopics throws
    // without a brick, and setBrick clears the map.
    @Override public void onResume() {
        super.onResume();

        if (userTopics != null) {
            fetchUserTopics(null);
        }
    }

    // Despite its name this is the setup call that hands in the panel layout, registers the slide
    // and state listener, and wires the collapsed bar: the likes tab opens the share page, and the
    // likes counter and the comment tab open the comments page.
    public void onPanelSlide(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
        this.panelLayout.addPanelSlideListener(new PanelStateListener());

        likesButton.setOnClickListener(this::onShareSheetClicked);
        likesCountText.setOnClickListener(this::onCommentsTabClicked);
        commentButton.setOnClickListener(this::onCommentButtonClicked);
    }

    // Opens the likes page only after a fresh like load succeeds; if either chained request fails
    // the panel stays as it was. The flag becomes showingLikes and picks what the header back
    // button does.
    public void showPanel(boolean opened) {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        fetchUserTopics(() -> {
            showLikesPanel(opened);
            expandPanel();
        });
    }

    // Switches to the share page before expanding so the panel opens on it, then sends two
    // analytics events.
    private void openSharePanel() {
        showSharePanel();
        expandPanel();

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.ShareButtonClicked).send();
        Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.ReactionsDrawerOpenExtra,
                "share button clicked").send();
    }

    // Reloads the profile, which in turn refreshes likes and, if posting is allowed, comments;
    // then shows the comments page, expands and sends two analytics events.
    private void openCommentPanel() {
        loadProfileForComments();
        showCommentsPanel();
        expandPanel();

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.CommentButtonClicked).send();
        Analytics.eventTracker(tracker, Analytics.Category.Social, Analytics.Action.ReactionsDrawerOpenExtra,
                "comment button clicked").send();
    }

    // First of two chained requests: page likes, then on success the current user's follows,
    // merged in onLikesLoaded. The runnable runs only when both succeed and the fragment is alive;
    // a failure in either step clears the likes strip instead.
    private void fetchUserTopics(@Nullable Runnable stateChangedRunnable) {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        lumiApi.getPageLikes(brick.getId(),
                (UsersResult result) -> fetchFollows(stateChangedRunnable, result),
                this::onLikesRequestError);
    }

    private void fetchFollows(@Nullable Runnable stateChangedRunnable, UsersResult result) {
        lumiApi.getUserFollows(UserRef.ME,
                (FollowsResult follows) -> onLikesLoaded(result, stateChangedRunnable, follows),
                this::onFollowsRequestError);
    }

    // Replaces the brick's likes and like count with the merged map, so the count becomes the
    // number of distinct users in the response; for example three returned users give a like count
    // of 3.
    private void onLikesLoaded(UsersResult result, @Nullable Runnable stateChangedRunnable,
                               FollowsResult follows) {
        if (LayoutUtils.isFragmentAlive(this)) {
            userTopics = buildUserTopics(result, follows);

            if (userTopics == null) {
                throw new IllegalStateException("mLumiUserTopics cannot be null at this point.");
            }

            brick.setLikes(new ArrayList<>(userTopics.keySet()));
            brick.setLikeCount(userTopics.size());

            // The list, the counter and the strip are all refreshed from the same map before the
            // runnable, so the likes page it opens shows current data.
            populateLikesList();
            updateLikesCount();
            updateLikesView();

            if (stateChangedRunnable != null) {
                stateChangedRunnable.run();
            }
        }
    }

    private void onLikesRequestError(VolleyError unused) {
        clearLikes();
    }

    private void onFollowsRequestError(VolleyError unused) {
        clearLikes();
    }

    // The strip becomes clickable, opening the likes page, only when there is at least one liker;
    // with none its click listener is removed.
    private void updateLikesView() {
        if (userTopics == null) {
            throw new IllegalStateException("The user to topics map should always be present in the response.");
        }

        List<User> likes = new ArrayList<>(userTopics.keySet());
        likesView.setLikes(likes);

        if (!likes.isEmpty()) {
            likesView.setOnClickListener(this::onLikesTabClicked);

        } else {
            likesView.setOnClickListener(null);
        }
    }

    // Orders likers with followed users first, each group in response order; for users A, B, C
    // with B followed, the map order is B, A, C. Every value is a list, empty when the response
    // has no topics for that user.
    private Map<User, List<Topic>> buildUserTopics(UsersResult result, FollowsResult follows) {
        if (result.topics == null) {
            throw new IllegalStateException("The user to topics map should always be present in the response.");
        }

        Map<User, List<Topic>> topics = new LinkedHashMap<>();

        // Follows go into a HashSet, so matching relies on User's equals and hashCode.
        Set<User> followingIds = new HashSet<>(follows.following);
        for (User user : result.users) {
            if (followingIds.contains(user)) {
                // Marks the User object itself as followed; the second pass reads this flag to
                // skip users already placed.
                user.following = true;
                List<Topic> userTopicList = result.topics.get(user);
                if (userTopicList == null) {
                    // make sure we always put a list object in the map
                    userTopicList = Collections.emptyList();
                }

                topics.put(user, userTopicList);
            }
        }

        // now add the users not following
        for (User user : result.users) {
            // Only users whose following flag is false are added here, so users marked in the
            // first pass do not appear twice.
            if (!user.following) {
                List<Topic> userTopicList = result.topics.get(user);
                if (userTopicList == null) {
                    // make sure we always put a list object in the map
                    userTopicList = Collections.emptyList();
                }

                topics.put(user, userTopicList);
            }
        }

        return topics;
    }

    // Empties the likes strip and removes its click listener; the likes list and counters keep
    // what they last showed.
    private void clearLikes() {
        likesView.setOnClickListener(null);
        likesView.setLikes(null);
    }

    // Rebuilds the likes adapter on every load; type 0 rows wrap a user with topics, and a single
    // type 1 row with the empty message stands in when nobody liked the brick.
    private void populateLikesList() {
        if (userTopics == null) {
            throw new IllegalStateException("This method should only be called with mLumiUserLikes in place.");
        }

        List<ListItem> items = new ArrayList<>();

        for (User user : userTopics.keySet()) {
            List<Topic> userTopicList = userTopics.get(user);
            UserTopicContainer userTopicContainer = new UserTopicContainer(this, user, userTopicList);
            items.add(new ListItem(0, userTopicContainer));
        }

        if (items.isEmpty()) {
            items.add(new ListItem(1, getString(R.string.empty_likes)));
        }

        RecyclerView.Adapter adapter = new LikePanelAdapter(getActivity(), items);
        likesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        likesList.setAdapter(adapter);
    }

    // Disables the input and shows the default avatar until the profile answers, and also
    // refreshes likes with no follow-up action. Comments load only once the profile allows
    // posting, through setupCommentInput.
    @SuppressLint("ShowToast")
    private void loadProfileForComments() {
        if (brick == null) {
            throw new IllegalStateException("Cannot post comments without a brick!");
        }

        fetchUserTopics(null);

        AvatarImageLoader.loadDefaultAvatar(userAvatar, lumiApi);
        disableCommentInput();
        lumiApi.getUserProfile(UserRef.ME, this::onProfileLoaded, this::onProfileError);
    }

    private void onProfileLoaded(ProfileResult response) {
        if (LayoutUtils.isFragmentAlive(this)) {
            // An empty name is checked before privacy, so a private profile without a name gets
            // the edit-profile prompt. On success the profile id is handed to the adapter as its
            // highlight value, which reaches each comment row holder created from then on.
            if (response.name.isEmpty()) {
                showPrompt(R.string.no_name_prompt, R.string.edit_profile, this::onEditProfileClicked);

            } else if (response.isPrivate) {
                showPrompt(R.string.private_prompt, R.string.prompt_settings, this::onSettingsClicked);

            } else {
                ((CommentPanelAdapter) commentsList.getAdapter()).setHighlightedPosition(response.id);
                setupCommentInput();
                showCommentInput();
            }
        }
    }

    // Collapses the panel before leaving so it is closed when the user comes back.
    private void onEditProfileClicked(View v) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        EditProfileActivity.launch(getActivity());
    }

    private void onSettingsClicked(View v) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        SettingsActivity.start(getActivity());
    }

    // Only shows a toast; the input stays disabled because nothing here re-enables it.
    private void onProfileError(VolleyError error) {
        Toast.makeText(mContext, R.string.error_unknown_dialog_message, Toast.LENGTH_SHORT).show();
    }

    private void showCommentInput() {
        commentInput.setEnabled(true);
        commentInput.setHint(R.string.comment_hint);
        commentsList.setVisibility(View.VISIBLE);
        promptPanel.setVisibility(View.GONE);
    }

    // Clears any typed text and hides the comment list, leaving the prompt as the only content;
    // the input stays disabled.
    private void showPrompt(@StringRes int prompt, @StringRes int button, View.OnClickListener clickListener) {
        disableCommentInput();
        commentInput.setText("");
        commentInput.setHint(R.string.disabled_hint);
        commentsList.setVisibility(View.GONE);
        promptPanel.setVisibility(View.VISIBLE);
        promptText.setText(prompt);
        promptButton.setText(button);
        promptButton.setOnClickListener(clickListener);
    }

    // Runs each time a profile that can post loads: it starts loading comments, then attaches the
    // text watcher, the keyboard action and the send click, and applies the length rule once.
    @SuppressLint("ShowToast")
    private void setupCommentInput() {
        loadComments();

        commentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        commentInput.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard send action goes through the button so the same length rule applies;
            // the listener returns true for every action, so none reaches the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (sendButton.isEnabled()) {
                    sendButton.performClick();

                } else {
                    Toast.makeText(getActivity(), R.string.invalid_comment, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        });

        updateSendButton();
        sendButton.setOnClickListener(this::onSendClicked);
    }

    // Send is enabled from three characters on; "ok" leaves it disabled, "yes" enables it.
    void updateSendButton() {
        Editable text = commentInput.getText();
        int length = text.length();

        sendButton.setEnabled(length >= 3);
    }

    // Disables the input before posting so the send button cannot fire again until the request
    // answers.
    @SuppressLint("ShowToast")
    private void onSendClicked(View ignored) {
        if (brick == null) {
            throw new IllegalStateException("Cannot post comments without a brick!");
        }

        String comment = commentInput.getText().toString();
        disableCommentInput();

        // Captures the brick at post time so both callbacks can tell whether the user has moved to
        // another item meanwhile.
        Brick requestBrick = brick;
        globalApi.postComment(requestBrick.getId(),
                comment,
                (Boolean success) -> onCommentPosted(requestBrick, success),
                (VolleyError e) -> onCommentError(requestBrick, e));
    }

    // The analytics event is sent even when the fragment is gone; when it is alive, the input is
    // cleared and comments are reloaded, which appends only those newer than the last one shown.
    private void onCommentPosted(Brick requestedBrick, Boolean success) {
        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Social,
                Analytics.Action.CommentPosted, "comment posted").send();

        if (LayoutUtils.isFragmentAlive(this)) {
            commentInput.setText("");
            hideKeyboard();

            if (brick != null) {
                loadComments();
                enableCommentInput(requestedBrick);
            }
        }
    }

    // Re-enables the input only if the same brick is still shown; the typed text is kept.
    private void onCommentError(Brick requestedBrick, VolleyError error) {
        Toast.makeText(mContext, R.string.comment_post_error, Toast.LENGTH_SHORT).show();
        enableCommentInput(requestedBrick);
    }

    private void disableCommentInput() {
        sendButton.setEnabled(false);
        commentInput.setEnabled(false);
    }

    // A response for an earlier brick leaves the input alone. updateSendButton then re-applies the
    // length rule, so after a successful post, which clears the text, send stays disabled.
    private void enableCommentInput(Brick requestedBrick) {
        // check fragment is alive
        if (LayoutUtils.isFragmentAlive(this) && (brick != null) && requestedBrick.equals(brick)) {
            sendButton.setEnabled(true);
            commentInput.setEnabled(true);
            updateSendButton();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(
                commentInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Fetches the full comment list; onCommentsLoaded appends only what is newer than the
    // adapter's last row.
    @SuppressLint("ShowToast")
    private void loadComments() {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        if (LayoutUtils.isFragmentAlive(this)) {
            lumiApi.getComments(brick.getId(), this::onCommentsLoaded, this::onCommentsError);
        }
    }

    // Example: the adapter already shows 5 loaded comments and the response holds 7, 2 of them
    // newer than the last shown date; both are appended and the count becomes 5 + 2 = 7. On a
    // first load after setBrick the count is set to the number kept instead.
    private void onCommentsLoaded(List<Comment> comments) {
        if (LayoutUtils.isFragmentAlive(this)) {
            if (brick == null) {
                throw new IllegalStateException("Brick cannot be null at this point.");
            }

            // Reverses the response before filtering so it is appended in the order the adapter
            // keeps, where the last row is read as the newest.
            Collections.reverse(comments);

            CommentPanelAdapter adapter = (CommentPanelAdapter) commentsList.getAdapter();
            List<ListItem> listItems = filterNewComments(comments, adapter.getLastCommentDate());

            if (adapter.isLoaded()) {
                brick.setCommentCount(brick.getCommentCount() + listItems.size());

            } else {
                brick.setCommentCount(listItems.size());
            }

            adapter.setComments(listItems);
            // Scrolls to the last row so the newest comment is in view.
            commentsList.scrollToPosition(adapter.getItemCount() - 1);
            updateCommentsCount();
        }
    }

    // Keeps only comments strictly after the given date, so one with exactly that date is dropped;
    // with the Date(0) used for an empty or placeholder list, every comment dated after the epoch
    // is kept.
    private List<ListItem> filterNewComments(List<Comment> comments, Date lastCommentDate) {
        List<ListItem> items = new ArrayList<>(comments.size());
        for (Comment comment : comments) {
            if (comment.date.after(lastCommentDate)) {
                ListItem listItem = new ListItem(0, comment);
                items.add(listItem);
            }
        }

        return items;
    }

    private void onCommentsError(VolleyError volleyError) {
        CommentPanelAdapter adapter = (CommentPanelAdapter) commentsList.getAdapter();

        // On failure, comments already shown are kept. The empty state appears only when the list
        // holds no comments.
        if (adapter.isEmptyOrPlaceholder()) {
            adapter.showEmptyState();
        }
    }

    private boolean isPanelExpanded() {
        return panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private boolean isLikesVisible() {
        return likesList.getVisibility() == View.VISIBLE;
    }

    // Hides the likes strip and reactions button and retargets the header back button to collapse.
    // Setting the scrollable view lets the panel library pass vertical drags to the share list
    // while expanded.
    private void showSharePanel() {
        titleText.setVisibility(View.VISIBLE);
        likesView.setVisibility(View.GONE);
        reactionsButton.setVisibility(View.GONE);

        titleText.setText(R.string.share_sheet_title);
        headerActionButton.setOnClickListener(this::onSheetCloseClicked);
        shareButton.setVisibility(View.VISIBLE);

        shareList.setVisibility(View.VISIBLE);
        likesList.setVisibility(View.GONE);
        commentInputPanel.setVisibility(View.GONE);
        panelLayout.setScrollableView(shareList);
    }

    private void onSheetCloseClicked(View v) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    // The flag both becomes showingLikes and chooses the back action: true returns to the comments
    // page, false collapses the panel.
    void showLikesPanel(boolean animate) {
        showingLikes = animate;

        titleText.setVisibility(View.VISIBLE);
        likesView.setVisibility(View.GONE);
        reactionsButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        titleText.setText(R.string.likes_page_title);
        if (animate) {
            headerActionButton.setOnClickListener(this::onLikesCommentClicked);

        } else {
            headerActionButton.setOnClickListener(this::onLikesCloseClicked);
        }

        shareList.setVisibility(View.GONE);
        commentInputPanel.setVisibility(View.GONE);
        panelLayout.setScrollableView(likesList);

        // Slides in from the right only when switching inside an already expanded panel: the list
        // starts one width to the right and moves to 0 over 150 ms, becoming visible as the
        // animation starts. Otherwise it is shown at once.
        if (isPanelExpanded() && !isLikesVisible()) {
            likesList.setTranslationX(likesList.getWidth());
            likesList.animate()
                    .translationX(0)
                    .setDuration(ANIMATOR_DURATION)
                    .withStartAction(this::showLikesList)
                    .start();

        } else {
            likesList.setVisibility(View.VISIBLE);
        }
    }

    private void onLikesCommentClicked(View v) {
        openCommentPanel();
    }

    private void onLikesCloseClicked(View v) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void showLikesList() {
        likesList.setVisibility(View.VISIBLE);
    }

    private boolean isCommentsVisible() {
        return commentInputPanel.getVisibility() == View.VISIBLE;
    }

    // The header shows the likes strip instead of a title, and the reactions button appears only
    // when the brick has at least one like.
    private void showCommentsPanel() {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        titleText.setVisibility(View.GONE);
        likesView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);
        reactionsButton.setVisibility(brick.getLikeCount() > 0 ? View.VISIBLE : View.GONE);

        headerActionButton.setOnClickListener(SlidingUpPanelFragment.this::onCommentsCloseClicked);
        shareList.setVisibility(View.GONE);

        likesList.setVisibility(View.GONE);
        panelLayout.setScrollableView(commentsList);

        // Mirrors the likes animation from the left: the panel starts one width to the left and
        // slides to 0, so moving back from likes to comments runs the other way.
        if (isPanelExpanded() && !isCommentsVisible()) {
            commentInputPanel.setTranslationX(-commentInputPanel.getWidth());
            commentInputPanel.animate()
                    .translationX(0)
                    .setDuration(ANIMATOR_DURATION)
                    .withStartAction(SlidingUpPanelFragment.this::showCommentInputPanel)
                    .start();

        } else {
            commentInputPanel.setVisibility(View.VISIBLE);
        }
    }

    private void onCommentsCloseClicked(View v) {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void showCommentInputPanel() {
        commentInputPanel.setVisibility(View.VISIBLE);
    }

    // Both open paths set up their page before calling this, so the panel expands onto the right
    // content.
    void expandPanel() {
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    // Forwards the panel library's callbacks: slide offsets to the header cross-fade and state
    // changes to setPanelState.
    private class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {
        public void onPanelSlide(View panel, float offset) {
            SlidingUpPanelFragment.this.onPanelSlide(offset);
        }

        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            setPanelState(newState);
        }
    }

    // On collapse or hide it rebinds the share list, clears showingLikes, hides the keyboard and
    // resets to the comments page when a brick is set, so the next expand opens on comments. On
    // expand it sends an analytics event whose value is the brick's reaction count, 0 when there
    // are none.
    @SuppressWarnings("WeakerAccess")
    void setPanelState(SlidingUpPanelLayout.PanelState newState) {
        Log.d(TAG, "Changing panel state to " + newState);

        if (LayoutUtils.isFragmentAlive(this)) {
            switch (newState) {
                case HIDDEN:
                case COLLAPSED:
                    loadShareItems();

                    showingLikes = false;

                    hideKeyboard();

                    if (brick != null) {
                        showCommentsPanel();
                    }
                    break;

                case EXPANDED:
                    if (brick != null) {
                        List<Reaction> reactions = brick.getReactions();
                        Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Social,
                                Analytics.Action.ReactionsDrawerOpen)
                                .setValue(reactions != null ? reactions.size() : 0L).send();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // Fades between the collapsed and the expanded header while the panel slides
    public void onPanelSlide(float offset) {
        // Clamps the offset to 0..1 so overshoot from the panel never gives negative alpha or
        // alpha above 1.
        if (offset < 0) {
            offset = 0;

        } else if (offset > 1) {
            offset = 1;
        }

        if (offset <= PANEL_FADE_CUTOFF) {
            collapsedHeader.setVisibility(View.VISIBLE);
            expandedHeader.setVisibility(View.INVISIBLE);

            // At offset 0.1 the collapsed bar's alpha is 1 - 0.1 / 0.25 = 0.6; at exactly 0.25 it
            // reaches 0 and is still the visible bar.
            float alpha = 1 - offset / PANEL_FADE_CUTOFF;
            collapsedHeader.setAlpha(alpha);

        } else {
            collapsedHeader.setVisibility(View.INVISIBLE);
            expandedHeader.setVisibility(View.VISIBLE);

            // At offset 0.625 the expanded bar's alpha is (0.625 - 0.25) / 0.75 = 0.5, and at 1 it
            // is fully opaque.
            float alpha = (offset - PANEL_FADE_CUTOFF) / (1 - PANEL_FADE_CUTOFF);
            expandedHeader.setAlpha(alpha);
        }
    }

    // Throws if onPanelSlide(SlidingUpPanelLayout) has not run. It cancels owner-bound requests so
    // responses for the previous item are dropped, then resets the input, adapter and like map
    // before loading counts, profile, share items and reaction analytics for the new brick.
    public void setBrick(Brick brick) {
        if (panelLayout == null) {
            throw new IllegalStateException("Layout container should always be set prior to calling setBrick!");
        }

        // Cancelling before the swap also drops any profile or comment load still pending for the
        // previous brick.
        lumiApi.cancelRequests();

        // Clear user map
        userTopics = null;

        this.brick = brick;
        commentInput.setText("");

        ((CommentPanelAdapter) commentsList.getAdapter()).setBrick(this.brick);

        // With a null brick only the input and the comment adapter are reset; counters and share
        // items keep their previous values.
        if (this.brick != null) {
            updateBrickViews();

            loadProfileForComments();

            loadShareItems();

            List<Reaction> reactions = this.brick.getReactions();
            // A brick without reactions is tracked as an empty list, which sends no events.
            trackReactions(reactions == null ? Collections.emptyList() : reactions);
        }
    }

    // The undo bar appears only when the swiped item, its brick, the direction and the next item
    // are all present; any other case hides it.
    public void onSwipe(SwipeableItem item, SwipeableItem next, StackView.Direction direction) {
        boolean showUndo = (item != null &&
                SwipeableItem.brickOf(item) != null &&
                direction != null &&
                next != null);

        if (showUndo) {
            SwipeContainerActivity activity = (SwipeContainerActivity) getActivity();
            // A left swipe maps to a skip undo, and every other direction maps to a like undo.
            UndoView.Action action = (direction == StackView.Direction.LEFT ? UndoView.Action.SKIP : UndoView.Action.LIKE);
            undoView.show(action, item, activity);

        } else {
            undoView.setUndoShown(false);
        }
    }

    // Hides the undo bar only if it is currently visible.
    public void dismissUndo() {
        if (undoView.isVisible()) {
            undoView.setUndoShown(false);
        }
    }

    // Hides the placeholder first and shows it again only when there is no brick; otherwise
    // refreshes the three counters.
    private void updateBrickViews() {
        placeholderView.setVisibility(View.GONE);
        if (brick == null) {
            placeholderView.setVisibility(View.VISIBLE);

        } else {
            updateLikesCount();
            updateShareCount();
            updateCommentsCount();
        }
    }

    // Uses a plural resource keyed by the raw count with the shortened text as its argument, so
    // 1200 likes select the plural form and show "1k".
    private void updateLikesCount() {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        int likeCount = brick.getLikeCount();

        if (likeCount == 0) {
            likesCountText.setVisibility(View.GONE);

        } else {
            String formattedCount = formatCount(likeCount);
            String label = getResources().getQuantityString(R.plurals.likes_count, likeCount, formattedCount);

            likesCountText.setText(label);
            likesCountText.setVisibility(View.VISIBLE);
        }
    }

    // The share counter shows the brick's skip count.
    private void updateShareCount() {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        int skipCount = brick.getSkipCount();
        if (skipCount == 0) {
            shareCountText.setVisibility(View.INVISIBLE);

        } else {
            String formattedCount = formatCount(skipCount);
            shareCountText.setText(formattedCount);
            shareCountText.setVisibility(View.VISIBLE);
        }
    }

    private void updateCommentsCount() {
        if (brick == null) {
            throw new IllegalStateException("Brick cannot be null at this point.");
        }

        int commentCount = brick.getCommentCount();
        if (commentCount == 0) {
            commentsCountText.setVisibility(View.INVISIBLE);

        } else {
            String formattedCount = formatCount(commentCount);
            commentsCountText.setText(formattedCount);
            commentsCountText.setVisibility(View.VISIBLE);
        }
    }

    // Called from outside when a comment is removed; it decrements the count only if the deletion
    // belongs to the brick still shown.
    public void onCommentDeleted(Brick commentBrick) {
        if (LayoutUtils.isFragmentAlive(this) && (brick != null) && commentBrick.equals(brick)) {
            brick.setCommentCount(brick.getCommentCount() - 1);
            updateCommentsCount();
        }
    }

    // Counts above 1000 are rounded to the nearest thousand: 1499 gives (1499 + 500) / 1000 = 1,
    // shown as "1k", and 1500 gives "2k". Exactly 1000 stays "1000".
    private String formatCount(int count) {
        String formattedCount;
        if (count > 1000) {
            int formattedAsK = (count + 500) / 1000;
            formattedCount = String.format(Locale.getDefault(), "%dk", formattedAsK);
        } else {
            formattedCount = String.format(Locale.getDefault(), "%d", count);
        }

        return formattedCount;
    }

    // Rebinds the share list to the current brick; setPanelState calls this on every collapse.
    private void loadShareItems() {
        shareList.setSharePanel(getActivity(), brick);
    }

    // Tallies reactions by their user's source string and sends one analytics event per source
    // with its tally; for sources X, X, Y it sends X with 2 and Y with 1.
    private void trackReactions(List<Reaction> reactions) {
        Map<String, Integer> counts = new HashMap<>();

        for (Reaction reaction : reactions) {
            String reactionSource = reaction.user.source.getSource();
            // External reactions of this source are split into two buckets by the user's stranger
            // flag instead of sharing one.
            if (reaction.user.source == User.Source.REACTION_EXTERNAL_TWITTER) {
                reactionSource = reaction.user.stranger ? "twitter global" : "twitter following";
            }

            Integer current = counts.get(reactionSource);
            int next = current != null ? current + 1 : 1;

            counts.put(reactionSource, next);
        }

        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            long count = (long) entry.getValue();

            if (count > 0) {
                Analytics.eventTracker(LumiApplication.getInstance().getTracker(), Analytics.Category.Social,
                        Analytics.Action.DisplayedChatHeads, entry.getKey(), count).send();
            }
        }
    }

    // Comment list adapter whose rows are either comments (type 0) or one message row (type 1)
    // used for loading and empty states. The loaded flag tells onCommentsLoaded whether to add to
    // the comment count or replace it.
    static class CommentPanelAdapter extends SimpleRecyclingAdapter {
            final SlidingUpPanelFragment fragment;

            private final Activity activity;
            private final LumiApi commentApi, likesApi;

            private Brick brick;

            private boolean loaded;

            /**
             * Value handed to each comment row holder at creation; -1 until a profile that can
             * post has loaded.
             */
            private int highlightedPosition = -1;

            CommentPanelAdapter(SlidingUpPanelFragment fragment, Activity activity, LumiApi commentApi, LumiApi likesApi) {
                // Starts with a single loading row, so isEmptyOrPlaceholder is true until comments
                // arrive.
                super(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.loading))));
                this.fragment = fragment;
                this.activity = activity;
                this.commentApi = commentApi;
                this.likesApi = likesApi;
            }

            // View type 0 is a comment row, 1 is the placeholder / no results row
            @Override
            public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                final RecyclingViewHolder holder;
                switch (type) {
                    case 0: {
                        View view = CommentPanelViewHolder.inflate(inflater, parent);
                        // Brick and highlight are passed in when the holder is created, so holders
                        // made before a later setBrick or setHighlightedPosition keep the values
                        // they received.
                        holder = new CommentPanelViewHolder(view, activity, commentApi, likesApi, fragment, brick, highlightedPosition);
                        break;
                    }
                    case 1: {
                        View view = NoResultsViewHolder.inflate(inflater, parent);
                        holder = new NoResultsViewHolder(view, activity);
                        break;
                    }
                    // Only types 0 and 1 are produced by the fragment; anything else is rejected.
                    default: {
                        throw new RuntimeException("Invalid view type");
                    }
                }

                return holder;
            }

            void setHighlightedPosition(int position) {
                this.highlightedPosition = position;
            }

            /**
             * Switching bricks resets to the loading row and clears the loaded flag, so the next
             * comment load sets the count rather than adding to it.
             */
            void setBrick(Brick brick) {
                this.brick = brick;
                showPlaceholder();
            }

            /**
             * True for no rows or for a single message row of type 1, which getLastCommentDate and
             * setComments treat as having no comments.
             */
            boolean isEmptyOrPlaceholder() {
                return items.isEmpty() || (items.size() == 1 && getItemViewType(0) == 1);
            }

            /**
             * Marks the adapter loaded even for an empty result, in which case the current row,
             * loading or empty, stays. Otherwise new comments replace a message row or are
             * appended after existing comments.
             */
            void setComments(List<RecyclingViewHolder.ListItem> comments) {
                loaded = true;
                if (!comments.isEmpty()) {
                    if (isEmptyOrPlaceholder()) setItems(comments);
                    else addItems(comments);
                }
            }

            boolean isLoaded() {
                return loaded;
            }

            /**
             * Returns the epoch when there are no comments so every comment counts as new;
             * otherwise the last row's date, which onCommentsLoaded uses as the cutoff for
             * appending.
             */
            Date getLastCommentDate() {
                if (isEmptyOrPlaceholder()) return new Date(0);

                Comment last = (Comment) items.get(items.size() - 1).value;
                return (last == null) ? new Date(0) : last.date;
            }

            private void showPlaceholder() {
                setItems(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.loading))));
                loaded = false;
            }

            /**
             * Replaces all rows with the no-comments message; the loaded flag is left as it is.
             */
            void showEmptyState() {
                setItems(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.empty_no_comments_message))));
            }
        }

    // Row value for the likes list, pairing one liker with the topics from the like response; the
    // topics list is the one stored in the fragment's map.
    public static class UserTopicContainer {
            final SlidingUpPanelFragment fragment;
            public final User user;
            public final List<Topic> topics;

            UserTopicContainer(SlidingUpPanelFragment fragment, User user, List topics) {
                this.fragment = fragment;
                this.user = user;
                this.topics = topics;
            }
        }

    // Likes list adapter built once per load with a fixed item list: type 0 rows for likers and
    // type 1 for the empty message.
    static class LikePanelAdapter extends SimpleRecyclingAdapter {
            private final Activity activity;

            public LikePanelAdapter(Activity activity, List<RecyclingViewHolder.ListItem> items) {
                super(items);
                this.activity = activity;
            }

            // View type 0 is a like row, 1 is the no results row
            @Override
            public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                final RecyclingViewHolder holder;
                switch (type) {
                    case 0: {
                        View view = LikesPanelViewHolder.inflate(inflater, parent);
                        // Each like row holder receives the "follow likes" label string along with
                        // the activity.
                        holder = new LikesPanelViewHolder(view, activity, "follow likes");
                        break;
                    }
                    case 1: {
                        View view = NoResultsViewHolder.inflate(inflater, parent);
                        holder = new NoResultsViewHolder(view, activity);
                        break;
                    }
                    default: {
                        throw new RuntimeException("Invalid view type");
                    }
                }

                return holder;
            }
        }
}
