/*
 * Shows a user's profile: the signed-in user, or one named by the launching intent's extras.
 * onCreate shows a waiting fragment and handles notification launches by cancelling the
 * notification and sending an analytics event. loadProfile then picks the user from the intent,
 * optionally follows them first, and swaps in the profile fragment once it is ready. On failure it
 * turns the waiting fragment into an error with a retry. A birthday result re-shows the profile, a
 * saved edit reloads it, and the static start methods build the intents that loadProfile reads.
 */
package done.lumi.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.fragment.WaitFragment;
import done.lumi.fragment.profile.EditProfileFragment;
import done.lumi.fragment.profile.ProfileFragment;
import done.lumi.layout.LayoutUtils;
import done.lumi.sharing.Sharing;
import done.lumi.utils.Views;

public class ProfileActivity extends LumiActivity implements EditProfileFragment.ProfileEditedListener {
    /**
     * Request code matched in onActivityResult; a RESULT_OK under it queues the profile fragment.
     */
    private static final int REQUEST_CODE_BIRTHDAY = 1;

    private WaitFragment waitFragment;
    private ProfileFragment profileFragment;
    private Toolbar mToolbar;
    private MenuItem shareMenuItem;

    /**
     * Set by onActivityResult and shown in onPostResume, which runs after the result is delivered;
     * it is cleared once shown.
     */
    private Fragment pendingFragment;
    private DrawerHelper drawerHelper;
    private BurgerHelper burgerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        setTitle("");

        mToolbar = (Toolbar) Views.findView(this, R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_base);
        shareMenuItem = mToolbar.getMenu().findItem(R.id.main_action_share);
        // Hidden until enableShareMenu supplies the profile details to share.
        shareMenuItem.setVisible(false);

        DrawerLayout drawerLayout = (DrawerLayout) Views.findView(this, R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) Views.findView(this, R.id.navigation_view);
        drawerHelper = new DrawerHelper(drawerLayout, navigationView);

        waitFragment = new WaitFragment();
        profileFragment = new ProfileFragment();
        // The waiting fragment fills the container until loadProfile swaps in the profile or an
        // error.
        showFragment(waitFragment);

        String action = getIntent().getAction();

        if (action != null) {
            switch (action) {
                // Only the two follow variants cancel their notification, using the
                // "notification_id" extra with 0 as the fallback; plain opens leave the
                // notification in place.
                case "from_follow_notification_with_follow":
                case "from_join_notification_with_follow":
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(getIntent().getIntExtra("notification_id", 0));
                    break;
                default:
                    break;
            }

            // Any non-null action sends one event to both trackers. parseAction throws for any
            // string other than the four notification actions, so such an action ends onCreate
            // with an exception.
            LumiApplication application = LumiApplication.getInstance();
            Analytics.eventTracker(
                    new Tracker[]{application.getTracker(), application.getSecondaryTracker()},
                    Category.Notifications,
                    parseAction(action))
                    .send();
        }

        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (burgerHelper != null) {
            burgerHelper.attachToolbar(mToolbar);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen once the drawer is closed.
        if (drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void enableShareMenu(boolean targetIsCurrentUser, String username, String name, String avatarUrl) {
        shareMenuItem.setVisible(true);
        // The listener keeps the values passed here, and a later call replaces it; shareProfile
        // returns true to mark the click consumed.
        shareMenuItem.setOnMenuItemClickListener(menuItem -> shareProfile(
                targetIsCurrentUser,
                username,
                name,
                avatarUrl,
                menuItem));
    }

    final boolean shareProfile(boolean targetIsCurrentUser, String username, String name, String avatarUrl, MenuItem item) {
        Sharing.shareProfile(this, targetIsCurrentUser, username, name, avatarUrl);
        return true;
    }

    private Analytics.Action parseAction(String action) {
        switch (action) {
            case "from_follow_notification":
                return Action.NotificationFollowOpen;
            case "from_follow_notification_with_follow":
                return Action.NotificationFollowOpenAndFollow;
            case "from_join_notification":
                return Action.NotificationJoinOpen;
            case "from_join_notification_with_follow":
                return Action.NotificationFollowOpenAndFollow;
            default:
                throw new RuntimeException("Invalid action type: " + action);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BIRTHDAY:
                if (resultCode == RESULT_OK) {
                    setPendingFragment(profileFragment);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingFragment != null) {
            showFragment(pendingFragment);
            pendingFragment = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void navigateUp() {
        // When this is the only activity in its task there is nothing to go back to, so the main
        // screen is started before this one finishes.
        if (isTaskRoot()) {
            MainActivity.start(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onMenuFindPeopleClicked(MenuItem item) {
        FindFriendsActivity.start(this);
    }

    private void loadProfile() {
        LumiApi api = LumiApplication.getInstance().createApiWithOwner(this, this);

        // Extras are checked in this order, so an intent carrying both "userId" and "username"
        // uses the id. With none of the three, the signed-in user is shown.
        if (getIntent().hasExtra("userId")) {
            setupToolbar();
            int userId = getIntent().getIntExtra("userId", 0);
            final UserRef userRef = UserRef.ofId(userId);
            String action = getIntent().getAction();
            // Opened from a notification's follow action: follow first, then show the profile.
            boolean follow = action != null
                    && (action.equals("from_follow_notification_with_follow") || action.equals("from_join_notification_with_follow"));
            if (follow) {
                // Either outcome of the follow request still shows the profile; a failure is only
                // logged.
                api.followUser(userId, response -> onFollowStatus(userRef, response), error -> onFollowError(userRef, error));
            } else {
                showProfile(userRef);
            }
        } else if (getIntent().hasExtra("user")) {
            // The "user" and "username" cases fetch nothing here and show the profile fragment
            // straight away.
            setupToolbar();
            showFragment(profileFragment);
        } else if (getIntent().hasExtra("username")) {
            setupToolbar();
            showFragment(profileFragment);
        } else {
            setupToolbar();
            showProfile(UserRef.ME);
        }
    }

    private void onFollowStatus(UserRef userRef, Boolean status) {
        showProfile(userRef);
    }

    private void onFollowError(UserRef userRef, VolleyError error) {
        Log.w("ProfileActivity", error);
        showProfile(userRef);
    }

    private void setupToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_theme_primary_24dp);
        mToolbar.setNavigationOnClickListener(this::onBackClicked);
        // Every branch of loadProfile calls this, so whichever user is shown, the drawer is
        // disabled and the toolbar arrow closes the screen.
        drawerHelper.setEnabled(false);
    }

    final void onBackClicked(View v) {
        finish();
    }

    private void showProfile(UserRef userRef) {
        // The signed-in user's profile is shown without a request. Any other user is fetched
        // through the activity's API first, and the result only decides whether the profile or the
        // error appears.
        if (userRef.isMe()) {
            showFragment(profileFragment);
        } else {
            getApi().getUserProfile(
                    userRef,
                    profileResult -> onProfileLoaded(profileResult),
                    error -> onProfileLoadError(error)
            );
        }
    }

    final void onProfileLoaded(ProfileRequest.ProfileResult profileResult) {
        showFragment(profileFragment);
    }

    final void onProfileLoadError(VolleyError error) {
        Log.w("ProfileActivity", error);

        // The callback can arrive after the activity has finished; in that case the waiting
        // fragment is left untouched.
        if (LayoutUtils.isActivityAlive(this)) {
            waitFragment.setMessage(getString(R.string.error_loading_profile));
            waitFragment.setActionClickListener(this::onRetryClicked);
            waitFragment.showContent();
        }
    }

    final void onRetryClicked(View v) {
        // The waiting fragment restarts before the reload. loadProfile rereads the intent, so a
        // follow launch sends its follow request again.
        waitFragment.start();
        loadProfile();
    }

    private void setPendingFragment(Fragment fragment) {
        this.pendingFragment = fragment;
    }

    /**
     * The parameter shadows the field of the same name, and whatever fragment is passed replaces
     * the container's content.
     */
    private void showFragment(Fragment profileFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, profileFragment);
        // commitAllowingStateLoss lets callbacks that arrive after the state was saved still swap
        // fragments without an exception. The cost is that the change can be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onProfileSaved() {
        // The launching intent goes back as the result data, so a caller that used startForResult
        // sees RESULT_OK; the profile is then loaded again.
        setResult(RESULT_OK, getIntent());
        loadProfile();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * No extras are set, so loadProfile shows the signed-in user, and the caller gets the result
     * set in onProfileSaved.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResult(intent, 31337);
    }

    public static void startWithUserId(Activity activity, int userId) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // "userId" makes loadProfile fetch the profile, following the user first when the intent
        // also carries a follow action.
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    public static void startWithUser(Activity activity, User user) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // A user without an id has no profile to show, so nothing is started for one.
        if (user.hasId()) {
            intent.putExtra("user", (Parcelable) user);
            activity.startActivity(intent);
        }
    }

    public static void startWithUsername(Activity activity, String username) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("username", username);
        activity.startActivity(intent);
    }

}
