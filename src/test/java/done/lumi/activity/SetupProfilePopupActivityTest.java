package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.server.ApiServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The popup that asks the user to complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class SetupProfilePopupActivityTest {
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
    public void savingTheProfileStoresItOnTheServerAndClosesThePopup() {
        AppStart.signIn("carol", "carol-pass");
        SetupProfilePopupActivity popup = Robolectric
                .buildActivity(SetupProfilePopupActivity.class, new Intent(app, SetupProfilePopupActivity.class))
                .setup().get();
        View form = popup.findViewById(R.id.profile_form);
        assertTrue(AppStart.until(() -> form.getVisibility() == View.VISIBLE, 10_000));

        ((TextView) popup.findViewById(R.id.register_name)).setText("Carol Lindqvist");
        ((TextView) popup.findViewById(R.id.register_email)).setText("carol.l@example.com");
        popup.findViewById(R.id.register_button).performClick();

        assertTrue(AppStart.until(popup::isFinishing, 10_000));
        AtomicReference<Object> profile = new AtomicReference<>();
        app.createApi().getUserProfile(UserRef.ME, profile::set, profile::set);
        assertTrue(AppStart.until(() -> profile.get() != null, 10_000));
        assertEquals("Carol Lindqvist", ((ProfileRequest.ProfileResult) profile.get()).name);
        assertEquals("carol.l@example.com", ((ProfileRequest.ProfileResult) profile.get()).email);
    }
}
