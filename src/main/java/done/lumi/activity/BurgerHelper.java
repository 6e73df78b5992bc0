package done.lumi.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.makeramen.roundedimageview.RoundedImageView;

import done.lumi.R;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.activity.swipe.SocialActivity;
import done.lumi.activity.swipe.SwipeContainerActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.preferences.LumiPreferences;
import done.lumi.publisher.PublisherDashboardActivity;
import done.lumi.sharing.Inviting;
import done.lumi.sharing.Sharing;
import done.lumi.swipe.SwipeableItem;
import done.lumi.timeline.PersonalTimelineListActivity;
import done.lumi.utils.Views;

/**
 * done/lumi/activity/BurgerHelper.java
 * Sets up the activity burger menu items and handles their clicks.
 *
 */
public final class BurgerHelper
{
	/**
	 * Something performed in the burger menu.
	 */
	interface BurgerAction
	{
		void perform(Activity activity);
	}

	/**
	 * The host activity of the burger menu.
	 */
	final Activity mActivity;

	/**
	 * Used to load the signed-in user's profile and avatar into the header.
	 */
	private final LumiApi api;
	final DrawerHelper drawerHelper;

	private RoundedImageView avatarView;
	private TextView nameView;

	/**
	 * Initialises a burger menu helper for the given activity.
	 */
	public BurgerHelper(final Activity mActivity, LumiApi api, final DrawerHelper drawerHelper)
	{
		this.mActivity = mActivity;
		this.api = api;
		this.drawerHelper = drawerHelper;

		// Installation.
		NavigationView navigation = this.drawerHelper.getNavigationView();
		// The listener keeps this helper, and through it the activity, for as long as the
		// navigation view lives.
		navigation.setNavigationItemSelectedListener(new BurgerNavigationListener(this));

		// Fetch personal details views.
		View header = navigation.inflateHeaderView(R.layout.burger_header);
		avatarView = (RoundedImageView) header.findViewById(R.id.avatar);
		// Name and avatar stay as laid out until loadUserInfo results arrive.
		nameView = Views.findView(header, R.id.name);
		header.setOnClickListener(this::onProfileClicked);
	}

	/**
	 * Profile header has been clicked. Edit profile!
	 */
	final void onProfileClicked(View view)
	{
		ProfileActivity.startForResult(mActivity);
		drawerHelper.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Sets the menu icon on the given toolbar and opens the drawer on its click.
	 */
	public void setupToolbar(final Toolbar toolbar)
	{
		toolbar.setNavigationIcon(R.drawable.menu_without_badge);
		toolbar.setNavigationOnClickListener(this::onMenuClicked);
	}

	/**
	 * The main menu button in the toolbar has been clicked. Show the drawer.
	 */
	final void onMenuClicked(View view)
	{
		drawerHelper.openDrawer(Gravity.LEFT);
	}

	/**
	 * Loads user info and updates the badge for the given toolbar.
	 */
	public void attachToolbar(final Toolbar toolbar)
	{
		loadUserInfo();
		updateUnreadBadge(toolbar);
	}

	/**
	 * Marks a menu item as selected.
	 */
	public void selectMenuItem(final int id)
	{
		// Throws if id is not an item of the navigation menu.
		drawerHelper.getNavigationView().getMenu().findItem(id).setChecked(true);
	}

	// Updating badges.

	/**
	 * Shows the pending likes count on the profile menu item and switches
	 * the toolbar menu icon accordingly.
	 */
	public void updateUnreadBadge(final Toolbar toolbar)
	{
		// The profile item's action view must contain an unread_badge view, or this throws.
		TextView badgeView = Views.findView(drawerHelper.getNavigationView().getMenu().findItem(R.id.BURGER_PROFILE).getActionView(), R.id.unread_badge);
		long likesCount = LumiPreferences.forContext(mActivity).getPendingLikesCount();

		// Zero or negative counts hide the badge and restore the plain menu icon.
		if(likesCount > 0)
		{
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(mActivity.getString(R.string.burger_likes_badge, likesCount));
			toolbar.setNavigationIcon(R.drawable.menu_with_badge);
		}
		else
		{
			badgeView.setVisibility(View.GONE);
			toolbar.setNavigationIcon(R.drawable.menu_without_badge);
		}
	}

	// Updating the user head.

	/**
	 * Loads the user's profile and avatar.
	 */
	public void loadUserInfo()
	{
		// Both loads run in parallel; either may fail alone, and a failure is only logged, leaving
		// the header as it was.
		api.getUserProfile(UserRef.ME, o-> showProfile((ProfileRequest.ProfileResult) o), BurgerHelper::logProfileError);
		api.getUserAvatar(UserRef.ME, o-> showAvatar((AvatarRequest.AvatarResult) o), BurgerHelper::logAvatarError);
	}

	/**
	 * Displays profile information in the burger header.
	 */
	private void showProfile(final ProfileRequest.ProfileResult result)
	{
		// An empty name keeps the default text and colour.
		if(!result.name.isEmpty())
		{
			nameView.setText(result.name);
			nameView.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
	}

	/**
	 * Handles profile query error.
	 */
	static void logProfileError(VolleyError error)
	{
		Log.w("BurgerHelper", error);
	}

	/**
	 * Displays the loaded avatar.
	 */
	private void showAvatar(final AvatarRequest.AvatarResult reply)
	{
		BitmapDrawable avatar = new BitmapDrawable(mActivity.getResources(), reply.bitmap);
		avatarView.setImageDrawable(avatar);
	}

	/**
	 * Handles avatar query error.
	 */
	static void logAvatarError(VolleyError error)
	{
		Log.w("BurgerHelper", error);
	}

	/**
	 * Reacts to burger menu picking.
	 */
	static class BurgerNavigationListener implements NavigationView.OnNavigationItemSelectedListener
	{
		/**
		 * The owner burger menu which this menu choosing will influence.
		 */
		final BurgerHelper helper;

		BurgerNavigationListener(final BurgerHelper helper)
		{
			this.helper = helper;
		}

		/**
		 * Carries out {@code action} if currently not in {@code activityClass}.
		 * If activity class does not matter, set {@code activityClass} to {@code null}.
		 */
		private void navigate(Class activityClass, final BurgerAction action)
		{
			// Picking the item for the current screen does nothing except closing the drawer.
			if(activityClass == null || helper.mActivity.getClass() != activityClass)
			{
				// Carry out the action with the current activity.
				action.perform(helper.mActivity);

				// Activity changing.
				if(activityClass != null && helper.mActivity.getClass() != MainActivity.class)
				{
					// Finish unless on the main activity.
					helper.mActivity.finish();
				}
			}
		}

		/**
		 * On picking menu item.
		 */
		@Override public boolean onNavigationItemSelected(MenuItem menuItem)
		{
			switch(menuItem.getItemId())
			{
				case R.id.BURGER_MY_TIMELINE:
					navigate(PersonalTimelineListActivity.class, PersonalTimelineListActivity::start);
				break;

				case R.id.BURGER_PUBLISHER:
					navigate(PublisherDashboardActivity.class, PublisherDashboardActivity::start);
				break;

				case R.id.BURGER_PROFILE:
					navigate(ProfileActivity.class, ProfileActivity::start);
				break;

				case R.id.BURGER_NOTIFICATIONS:
					navigate(SocialActivity.class, SocialActivity::start);
				break;

				case R.id.BURGER_TOPIC_LIST:
					navigate(TopicDashboardActivity.class, TopicDashboardActivity::start);
				break;

				// Inviting and sharing do not depend on the current activity.
				case R.id.BURGER_INVITE_FRIENDS:
					navigate(null, BurgerNavigationListener::inviteFriends);
				break;

				case R.id.BURGER_SHARE_CURRENT:
					navigate(null, BurgerNavigationListener::shareCurrentItem);
				break;

				case R.id.BURGER_FRIEND_SEARCH:
					navigate(FindFriendsActivity.class, FindFriendsActivity::start);
				break;

				case R.id.BURGER_SETTINGS:
					navigate(SettingsActivity.class, SettingsActivity::start);
				break;
			}

			// Hide menu view.
			helper.drawerHelper.closeDrawer(Gravity.LEFT);
			// Returning false means the picked item is not shown as selected; selectMenuItem sets
			// the checked item instead.
			return false;
		}

		/**
		 * Invites friends.
		 */
		static void inviteFriends(Activity activity)
		{
			Inviting.sendInviteChooser(activity, Analytics.Category.Social);
		}

		/**
		 * Shares current item, if available.
		 */
		static void shareCurrentItem(final Activity activity)
		{
			// Stays null when the host is not a swipe container or shows no item; feedback is then
			// sent without an item.
			Brick currentBrick = null;
			if(activity instanceof SwipeContainerActivity)
			{
				SwipeableItem current = ((SwipeContainerActivity) activity).getCurrentItem();
				if(current != null)
					currentBrick = SwipeableItem.brickOf(current);
			}

			Sharing.sendFeedback(activity, currentBrick);
		}
	}

}
