package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's profile: name, follow counts, likes and the follow toggle. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ApiServer server;
    private LumiApplication app;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOwnProfileShowsTheNameAndFollowCounts() {
        AppStart.signIn("alice", "alice-pass");
        ProfileActivity profile = Robolectric
                .buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();

        TextView following = (TextView) profile.findViewById(R.id.followingCount);
        assertTrue(AppStart.until(() -> following != null && following.getText().length() > 0, 10_000));
        assertEquals("Alice Moreau", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("2 following", following.getText().toString());
        assertEquals("1 followers", ((TextView) profile.findViewById(R.id.followersCount)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.followToggle).getVisibility());
    }
}
