package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.swipe.Cards;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.activity.swipe.SocialActivity;
import done.lumi.preferences.LumiPreferences;
import done.lumi.preferences.PopupPreferences;
import done.lumi.publisher.PublisherDashboardActivity;
import done.lumi.server.ApiServer;
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The navigation drawer of the swipe reader, as Alice. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private ApiServer server;
    private Activity main;
    private NavigationView navigation;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        LumiPreferences preferences = LumiPreferences.forContext(RuntimeEnvironment.getApplication());
        preferences.setLikeSwipesCount(1);
        preferences.setSkipSwipesCount(1);
        PopupPreferences.forContext(RuntimeEnvironment.getApplication()).setShareProfileLastDisplayEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .setup().get();
        navigation = main.findViewById(R.id.navigation_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent pick(int itemId) {
        navigation.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theHeaderShowsTheUserAndTheBadgeCountsLikesNotSeenYet() {
        TextView name = navigation.getHeaderView(0).findViewById(R.id.name);
        assertTrue(AppStart.until(() -> "Alice Moreau".equals(name.getText().toString()), 10_000));
        TextView badge = navigation.getMenu().findItem(R.id.BURGER_PROFILE).getActionView().findViewById(R.id.unread_badge);
        assertEquals(View.GONE, badge.getVisibility());

        Cards.waitForStory(main);
        Cards.swipe(main, true);
        Cards.swipe(main, true);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(R.drawable.menu_with_badge, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        assertEquals(PersonalTimelineListActivity.class.getName(), pick(R.id.BURGER_MY_TIMELINE).getComponent().getClassName());
        assertEquals(PublisherDashboardActivity.class.getName(), pick(R.id.BURGER_PUBLISHER).getComponent().getClassName());
        assertEquals(TopicDashboardActivity.class.getName(), pick(R.id.BURGER_TOPIC_LIST).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), pick(R.id.BURGER_PROFILE).getComponent().getClassName());
        assertEquals(SocialActivity.class.getName(), pick(R.id.BURGER_NOTIFICATIONS).getComponent().getClassName());
        assertEquals(FindFriendsActivity.class.getName(), pick(R.id.BURGER_FRIEND_SEARCH).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pick(R.id.BURGER_SETTINGS).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, pick(R.id.BURGER_INVITE_FRIENDS).getAction());

        // Feedback goes by mail, where a mail app is there to take it.
        String address = "mailto:" + main.getString(R.string.feedback_mail_address);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.name = "Compose";
        mailApp.activityInfo.applicationInfo = new ApplicationInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.applicationInfo.packageName = "mail.example";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(address)), mailApp);
        Intent feedback = pick(R.id.BURGER_SHARE_CURRENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(address, feedback.getDataString());
        // The swipe reader stays under the screens it opened.
        assertTrue(!main.isFinishing());
    }
}
