/*
 * Opens the swipe reader as the signed-in seeded user and drives its navigation drawer. It waits
 * for the header to show the user's name from the server. It likes two stories, which raises the
 * profile badge to 2 and switches the toolbar icon to its badged form. It then picks each entry in
 * turn and checks the screen or intent it starts. Each pick is read from the main activity's
 * shadow, which hands out started intents one at a time, in order.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import done.lumi.timeline.PersonalTimelineListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The navigation drawer of the swipe reader, as Alice. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity main;
    private NavigationView navigation;

    /** Picks the entry; gives the screen it opens, or the action of an intent for another app. */
    private String open(int itemId) {
        // performIdentifierAction runs the menu item as a tap would, with no flags.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        // An intent meant for another app has no component, so its action, such as ACTION_CHOOSER,
        // is returned instead of a class name.
        return started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
    }

    @Test
    public void theHeaderShowsTheUserTheBadgeCountsNewLikesAndEachEntryOpensItsScreen() {
        // Alice has swiped before, so no tutorial or share-profile cards come.
        LumiPreferences.forContext(app).setLikeSwipesCount(1);
        LumiPreferences.forContext(app).setSkipSwipesCount(1);
        PopupPreferences.forContext(app).setShareProfileLastDisplayEnabled(false);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        navigation = main.findViewById(R.id.navigation_view);

        TextView name = navigation.getHeaderView(0).findViewById(R.id.name);
        // The name arrives from the server after setup, so the test waits for it instead of
        // reading it at once.
        AppStart.waitFor(() -> "Alice Moreau".equals(name.getText().toString()));
        TextView badge = navigation.getMenu().findItem(R.id.BURGER_PROFILE).getActionView().findViewById(R.id.unread_badge);
        // Before any like the badge is hidden. The two swipes with true below must bring it to 2.
        assertEquals(View.GONE, badge.getVisibility());
        Cards.waitForStory(main);
        Cards.swipe(main, true);
        Cards.swipe(main, true);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // getCreatedFromResId gives the drawable resource the toolbar's navigation icon was loaded
        // from, here the menu icon with a badge.
        assertEquals(R.drawable.menu_with_badge, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

        assertEquals(PersonalTimelineListActivity.class.getName(), open(R.id.BURGER_MY_TIMELINE));
        assertEquals(PublisherDashboardActivity.class.getName(), open(R.id.BURGER_PUBLISHER));
        assertEquals(TopicDashboardActivity.class.getName(), open(R.id.BURGER_TOPIC_LIST));
        assertEquals(ProfileActivity.class.getName(), open(R.id.BURGER_PROFILE));
        assertEquals(SocialActivity.class.getName(), open(R.id.BURGER_NOTIFICATIONS));
        assertEquals(FindFriendsActivity.class.getName(), open(R.id.BURGER_FRIEND_SEARCH));
        assertEquals(SettingsActivity.class.getName(), open(R.id.BURGER_SETTINGS));
        assertEquals(Intent.ACTION_CHOOSER, open(R.id.BURGER_INVITE_FRIENDS));
        // Feedback goes by mail, where a mail app is there to take it.
        String address = "mailto:" + main.getString(R.string.feedback_mail_address);
        // A minimal ResolveInfo for a compose activity. Registered for this exact SENDTO intent,
        // it lets that intent resolve, so the feedback entry has a mail app to start.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.name = "Compose";
        mailApp.activityInfo.applicationInfo = new ApplicationInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.applicationInfo.packageName = "mail.example";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(address)), mailApp);
        // This entry sends the feedback. It is picked only after the mail app above is registered,
        // and the intent it starts must be a SENDTO to the feedback address.
        navigation.getMenu().performIdentifierAction(R.id.BURGER_SHARE_CURRENT, 0);
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(address, feedback.getDataString());
        // The swipe reader stays under the screens it opened.
        assertFalse(main.isFinishing());
    }
}
