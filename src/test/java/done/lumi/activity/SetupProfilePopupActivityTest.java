/*
 * Checks the profile setup popup as "carol": it waits for the form to appear, fills in the name
 * and e-mail, and saves. Once the popup finishes, the profile is read back from the server to
 * confirm that the saved values arrived.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The popup that asks the user to complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class SetupProfilePopupActivityTest {
    @Rule
    public final AppStart start = new AppStart("carol");

    @Test
    public void savingTheProfileStoresItOnTheServerAndClosesThePopup() {
        SetupProfilePopupActivity popup = Robolectric.buildActivity(SetupProfilePopupActivity.class,
                new Intent(LumiApplication.getInstance(), SetupProfilePopupActivity.class)).setup().get();
        // The form becomes visible only after the popup has loaded, so the fields are filled in
        // after this wait.
        AppStart.waitFor(() -> popup.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);

        ((TextView) popup.findViewById(R.id.register_name)).setText("Carol Lindqvist");
        ((TextView) popup.findViewById(R.id.register_email)).setText("carol.l@example.com");
        popup.findViewById(R.id.register_button).performClick();

        // Finishing does not prove the save reached the server, so the profile is fetched again
        // and checked.
        AppStart.waitFor(popup::isFinishing);
        ProfileRequest.ProfileResult profile = AppStart.answer((api, ok, error) -> api.getUserProfile(UserRef.ME, ok, error));
        assertEquals("Carol Lindqvist", profile.name);
        assertEquals("carol.l@example.com", profile.email);
    }
}
