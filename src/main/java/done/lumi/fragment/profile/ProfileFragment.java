/*
 * Shows one user's profile screen: name, avatar, follower and following counts, a follow toggle
 * and a nested timeline. onCreateView binds the views, then loadFromIntent reads the activity's
 * extras to choose the user: a full User, an id, a username, or none for the signed-in user's own
 * profile. Once userRef is known, refreshData starts the avatar, follows and timeline loads.
 * Follow counts pass through applyFollowState, which marks which listed users the signed-in user
 * follows before the counts are shown. The loaders throw if userRef is unset. Requests go through
 * lumiApi, which this fragment owns and cancels in onDestroy.
 */
package done.lumi.fragment.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.EditProfileActivity;
import done.lumi.activity.FindFriendsActivity;
import done.lumi.activity.FollowersActivity;
import done.lumi.activity.FollowingActivity;
import done.lumi.activity.ProfileActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest.AvatarResult;
import done.lumi.api.requests.FollowsRequest.FollowsResult;
import done.lumi.api.requests.ProfileRequest.ProfileResult;
import done.lumi.fragment.bricklist.LikesTimelineFragment;
import done.lumi.fragment.bricklist.SavedTimelineFragment;
import done.lumi.layout.LayoutUtils;
import done.lumi.profile.ProfileManager;
import done.lumi.profile.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ProfileFragment extends Fragment {

    private static final String LOG_TAG = "ProfileFragment";

    /**
     * Request codes let onActivityResult tell a return from the profile editor apart from a return
     * from the follower or following lists.
     */
    private static final int REQUEST_EDIT_PROFILE = 1;
    private static final int REQUEST_FOLLOWS = 2;

    private LumiApi lumiApi;
    private View loadingView;
    private View contentView;
    private TextView followersCountView;
    private TextView followingCountView;
    private View errorView;
    private TextView nameView;
    /**
     * Rebuilt by showProfile and onUserResult once server data arrives; its id is what
     * onFollowsLoaded matches and what onFollowClick follows or unfollows.
     */
    private User user;
    /**
     * Starts false and is changed only by onFollowsLoaded, onFollowed and onUnfollowed;
     * onFollowClick reads it, not the toggle's checked state, to pick follow or unfollow.
     */
    private boolean following;
    private ToggleButton followToggle;
    private ImageView avatarView;
    private ImageView editProfileView;
    private Button menuButton;
    private UserRef userRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The API is created with this fragment as owner so onDestroy can cancel everything still
        // pending through cancelRequests.
        lumiApi = LumiApplication.getInstance().createApiWithOwner(getContext(), this);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        editProfileView = (ImageView) view.findViewById(R.id.editProfile);
        editProfileView.setOnClickListener(v -> onEditProfileClick(v));

        followToggle = (ToggleButton) view.findViewById(R.id.followToggle);
        followToggle.setOnClickListener(v -> onFollowClick(v));

        followingCountView = (TextView) view.findViewById(R.id.followingCount);
        followersCountView = (TextView) view.findViewById(R.id.followersCount);
        loadingView = view.findViewById(R.id.loading);
        contentView = view.findViewById(R.id.content);
        errorView = view.findViewById(R.id.error);
        nameView = (TextView) view.findViewById(R.id.name);
        menuButton = (Button) view.findViewById(R.id.menu);
        menuButton.setOnClickListener(v -> onMenuClick(v));
        avatarView = (ImageView) view.findViewById(R.id.avatar);

        // Must run after every view is bound, because each branch sets visibility, text or
        // listeners on them.
        loadFromIntent();

        return view;
    }

    final void onMenuClick(View view) {
        getProfileActivity().navigateUp();
    }

    private ProfileActivity getProfileActivity() {
        return ((ProfileActivity) getActivity());
    }

    /**
     * Extras are checked in a fixed order: "user", then "userId", then "username". If extras exist
     * but hold none of these keys, nothing is loaded and userRef stays null. With no extras at
     * all, the screen shows the signed-in user's own profile.
     */
    private void loadFromIntent() {
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A full User arrives with name and follow state, so content is shown at once and the
            // profile request only refines it.
            if (extras.containsKey("user")) {
                setupOtherProfile();
                user = (User) extras.get("user");
                if (user == null) throw new AssertionError("Expected User object.");
                userRef = UserRef.ofId(user.id);
                setName(user.name);
                followToggle.setChecked(user.following);
                followToggle.setVisibility(View.VISIBLE);
                // Errors are ignored here because the screen already shows the passed-in user;
                // switching to the error view would hide valid content.
                loadProfile(ProfileFragment::doNothing);
                showContent();
            } else if (extras.containsKey("userId")) {
                setupOtherProfile();
                int userId = extras.getInt("userId");
                userRef = UserRef.ofId(userId);
                user = new User(userId, "", userRef.isMe());
                loadProfile(this::showError);
            } else if (extras.containsKey("username")) {
                setupOtherProfile();
                String userName = extras.getString("username");
                if (userName == null) throw new AssertionError("Expected username.");
                loadByUsername(userName);
            }
        } else {
            setupOwnProfile();
            userRef = UserRef.ME;
            loadProfile(this::showError);
        }
    }

    /**
     * Used as a no-op error action for loadProfile.
     */
    static void doNothing() {}

    /**
     * Your own profile has nothing to follow, so the toggle is hidden and tapping the avatar opens
     * the profile editor instead.
     */
    private void setupOwnProfile() {
        followToggle.setVisibility(View.GONE);
        avatarView.setOnClickListener(v -> onEditAvatarClick(v));

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker,
                Analytics.Category.Profile, Analytics.Action.MyProfile).send();
    }

    final void onEditAvatarClick(View view) {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }

    private void setupOtherProfile() {
        editProfileView.setVisibility(View.GONE);

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(tracker,
                Analytics.Category.Profile, Analytics.Action.OtherProfile).send();
    }

    private void loadAvatar() {
        if (userRef == null) throw new AssertionError("User reference is null.");
        lumiApi.getUserAvatar(userRef, this::showAvatar, ProfileFragment::logAvatarError);
    }

    private void showAvatar(AvatarResult result) {
        avatarView.setImageBitmap(result.bitmap);
    }

    static void logAvatarError(VolleyError error) {
        Log.w(LOG_TAG, error);
    }

    /**
     * The own profile comes from ProfileManager; any other profile comes from the API, and
     * errorAction runs after the error is logged. refreshData starts straight away, without
     * waiting for the profile, because userRef is already set.
     */
    private void loadProfile(Runnable errorAction) {
        startLoading();

        if (userRef == null) throw new AssertionError("User reference is null.");

        if (userRef.isMe()) {
            ProfileManager.loadProfile(getContext(), this::onProfileLoaded);
        } else {
            lumiApi.getUserProfile(userRef,
                    this::onProfileResult,
                    error -> runAfterError(errorAction, error));
        }

        refreshData();
    }

    private void onProfileLoaded(UserProfile userProfile) {
        // The callback may arrive after the fragment is gone, so the views are only updated while
        // the fragment is alive.
        if (LayoutUtils.isSupportFragmentAlive(this)) {
            showProfile(userProfile.id, userProfile.name, userProfile.username, userProfile.webUrl,
                    true);
        }
    }

    final void onProfileResult(ProfileResult r) {
        showProfile(r.id, r.name, r.username, r.webUrl, false);
    }

    private static void runAfterError(Runnable errorAction, VolleyError error) {
        Log.w(LOG_TAG, error);
        errorAction.run();
    }

    final void onFollowsLoaded(FollowsResult result) {
        // Scans the signed-in user's following list for this profile's id. A match sets following
        // to true; no path here sets it back to false.
        for (User u : result.following) {
            if (u.id == user.id) {
                following = true;
                break;
            }
        }
        followToggle.setChecked(following);
        followToggle.setVisibility(View.VISIBLE);
    }

    static void logFollowsError(VolleyError error) {
        Log.w(LOG_TAG, error);
    }

    /**
     * Replaces user with server data and enables the activity's share menu using the name,
     * username and web URL.
     */
    private void showProfile(int userId, String name, String username, String webUrl, boolean me) {
        user = new User(userId, name, me);
        setName(name);
        showContent();
        getProfileActivity().enableShareMenu(user.me, name, username, webUrl);
    }

    private void loadByUsername(String username) {
        startLoading();
        lumiApi.getProfileByUsername(username,
                this::onUserResult,
                this::onProfileError);
    }

    /**
     * This is the first point where the username route knows the id, so it sets userRef and only
     * then calls refreshData, which needs it.
     */
    final void onUserResult(ProfileResult r) {
        userRef = UserRef.ofId(r.id);
        user = new User(r.id, r.name, userRef.isMe());
        setName(r.name);
        refreshData();
        showContent();
        getProfileActivity().enableShareMenu(user.me, r.name, r.username, r.webUrl);
    }

    final void onProfileError(VolleyError error) {
        Log.w(LOG_TAG, error);
        showError();
    }

    /**
     * For someone else's profile, the signed-in user's follows are fetched to set the toggle.
     * Timeline, avatar and counts then load for every profile.
     */
    private void refreshData() {
        if (userRef == null) throw new AssertionError("User reference is null.");
        if (!userRef.isMe()) {
            lumiApi.getUserFollows(UserRef.ME,
                    ProfileFragment.this::onFollowsLoaded,
                    ProfileFragment::logFollowsError);
        }
        setupTimeline();
        loadAvatar();
        loadFollows();
    }

    /**
     * The own profile shows the saved timeline and others show the likes timeline. Using replace
     * means a repeated call swaps the child fragment instead of stacking another one.
     */
    private void setupTimeline() {
        if (userRef == null) throw new IllegalStateException("mUserRef cannot be null");
        final Fragment fragment;
        if (userRef.isMe()) {
            fragment = new SavedTimelineFragment();
        } else {
            fragment = new LikesTimelineFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable("userRef", userRef);
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bricksContainer, fragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests keeps late callbacks from touching views of a destroyed
        // fragment.
        lumiApi.cancelRequests();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful edit, the returned avatar bytes are decoded and shown directly, with
        // no new request. Returning from either follows list reloads the counts whatever the
        // result code, because follow state may have changed there.
        switch (requestCode) {
            case REQUEST_EDIT_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    byte[] avatar = data.getByteArrayExtra("avatar");
                    if (avatar != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                        avatarView.setImageBitmap(bitmap);
                    }
                    setName(data.getStringExtra("name"));
                }
                break;
            case REQUEST_FOLLOWS:
                loadFollows();
                break;
        }
    }

    /**
     * The chain is getUserFollows, then loadFollowCounts, then applyFollowState, then
     * showFollowCounts.
     */
    private void loadFollows() {
        if (userRef == null) throw new AssertionError("User reference is null.");
        lumiApi.getUserFollows(userRef,
                this::loadFollowCounts,
                ProfileFragment::logFollowingError);
    }

    final void loadFollowCounts(FollowsResult result) {
        applyFollowState(result, this::showFollowCounts);
    }

    /**
     * The following count is always clickable; with an empty list it opens friend search. The
     * followers count is clickable only when the list is non-empty, so 0 followers gives a label
     * that does nothing on tap.
     */
    final void showFollowCounts(FollowsResult result) {
        followingCountView.setText(formatCountLabel(result.following.size(),
                getString(R.string.lumi_profileFragment_followingCount)));
        followingCountView.setOnClickListener(v -> onFollowingClick(result, v));
        followersCountView.setText(formatCountLabel(result.followers.size(),
                getString(R.string.lumi_profileFragment_followersCount)));
        if (result.followers.isEmpty()) {
            followersCountView.setClickable(false);
        } else {
            followersCountView.setClickable(true);
            followersCountView.setOnClickListener(v -> onFollowersClick(result, v));
        }
    }

    final void onFollowingClick(FollowsResult result, View view) {
        if (result.following.isEmpty()) {
            FindFriendsActivity.start(getActivity());
        } else {
            // The list is copied into an ArrayList for the FollowingActivity intent. The result
            // comes back as REQUEST_FOLLOWS so the counts get refreshed.
            startActivityForResult(FollowingActivity.newIntent(getActivity(),
                    new ArrayList<>(result.following)), REQUEST_FOLLOWS);
        }
    }

    private void onFollowersClick(FollowsResult result, View view) {
        startActivityForResult(
                FollowersActivity.newIntent(getActivity(), new ArrayList<>(result.followers)),
                REQUEST_FOLLOWS);
    }

    static void logFollowingError(VolleyError error) {
        Log.w(LOG_TAG, error);
    }

    // Marks which listed users the current user follows, then hands the result on.
    private void applyFollowState(final FollowsResult result, final Response.Listener<FollowsResult> after) {
        // For the own profile, the fetched list already is the signed-in user's follows, so it
        // serves as both source and target. Otherwise a second request fetches those follows. If
        // that request fails, the error is only logged and the counts are never shown.
        if (userRef == null) throw new AssertionError("User reference is null.");
        if (userRef.isMe()) {
            markFollowedUsers(result, result);
            after.onResponse(result);
        } else {
            lumiApi.getUserFollows(UserRef.ME,
                    mineResult -> applyFollowStateThen(result, after, mineResult),
                    ProfileFragment::logFollowersError);
        }
    }

    /**
     * Continuation of applyFollowState once the signed-in user's follows arrive. It marks the
     * users, then passes the original result on.
     */
    final void applyFollowStateThen(FollowsResult result, Response.Listener<FollowsResult> then,
                                    FollowsResult mineResult) {
        markFollowedUsers(mineResult, result);
        then.onResponse(result);
    }

    static void logFollowersError(VolleyError error) {
        Log.w(LOG_TAG, error);
    }

    /**
     * Builds a set of ids the signed-in user follows and sets the following flag on each listed
     * user in place. Example: if mine follows ids 3 and 7, and countsResult lists followers 7 and
     * 9, then 7 is marked true and 9 false. The lists handed to the follower and following screens
     * carry these flags.
     */
    private void markFollowedUsers(FollowsResult mine, FollowsResult countsResult) {
        Set<Integer> myFollowing = new HashSet<>();
        for (User user : mine.following) {
            myFollowing.add(user.id);
        }
        for (User user : countsResult.following) {
            user.following = myFollowing.contains(user.id);
        }
        for (User user : countsResult.followers) {
            user.following = myFollowing.contains(user.id);
        }
    }

    /**
     * Wraps the count in bold HTML ahead of the label, so a count of 12 renders as a bold 12, a
     * space, then the resource label.
     */
    private Spanned formatCountLabel(int count, String label) {
        @SuppressWarnings("deprecation")
        Spanned followingCountStr = Html.fromHtml("<b>" + count + "</b> " + label);
        return followingCountStr;
    }

    /**
     * Loading, content and error views are mutually exclusive; each of these three helpers shows
     * exactly one of them.
     */
    private void startLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    final void showError() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty name on your own profile becomes an accent-colored prompt that opens the editor
     * when tapped. An empty name on anyone else's profile, or before user is set, shows the
     * no-name text with no click action. A non-empty name clears any earlier click listener.
     */
    private void setName(String name) {
        if (name.isEmpty()) {
            if (user == null || !user.me) {
                nameView.setText(R.string.lumi_profileFragment_noname);
                nameView.setTextColor(getResources().getColor(R.color.theme_secondary_text));
                nameView.setOnClickListener(null);
            } else {
                nameView.setText(R.string.lumi_profileFragment_addUsername);
                nameView.setTextColor(getResources().getColor(R.color.theme_accent_500));
                nameView.setOnClickListener(v -> onEditProfileClick(v));
            }
        } else {
            nameView.setText(name);
            nameView.setTextColor(getResources().getColor(R.color.theme_secondary_text));
            nameView.setOnClickListener(null);
        }
    }

    @SuppressLint("ShowToast")
    final void onFollowClick(View view) {
        Tracker tracker = LumiApplication.getInstance().getTracker();

        // Each tap logs a Social follow or unfollow analytics event with value 1 before sending
        // the request.
        if (following) {
            Analytics.eventTracker(tracker,
                    Analytics.Category.Social, Analytics.Action.Unfollow, "profile")
                    .setValue(1L)
                    .send();
            lumiApi.unfollowUser(user.id,
                    this::onUnfollowed,
                    this::onUnfollowError);
        } else {
            Analytics.eventTracker(tracker,
                    Analytics.Category.Social, Analytics.Action.Follow, "profile")
                    .setValue(1L)
                    .send();
            lumiApi.followUser(user.id,
                    this::onFollowed,
                    this::onFollowError);
        }
    }

    /**
     * Only the field changes on success; the toggle already shows the new state from the user's
     * tap.
     */
    final void onUnfollowed(Boolean success) {
        following = false;
    }

    /**
     * A failed unfollow shows a generic error toast; the following field keeps its previous value.
     */
    final void onUnfollowError(VolleyError error) {
        Log.w(LOG_TAG, error);
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.general_lumiError), Toast.LENGTH_SHORT).show();
    }

    final void onFollowed(Boolean result) {
        following = true;
    }

    final void onFollowError(VolleyError error) {
        Log.w(LOG_TAG, error);
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.general_lumiError), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the same editor as the avatar tap. The result comes back through REQUEST_EDIT_PROFILE.
     */
    final void onEditProfileClick(View view) {
        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }
}
