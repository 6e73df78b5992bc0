/*
 * Robolectric test of how the profile editor shows the server's refusals, with carol signed in. It
 * submits a username, and then an email, that the seeded user bob already holds, waits for the
 * refusal to mark the matching field, and checks that the form stays visible. A third refusal is
 * handed straight to the fragment's onSaveError as a Volley error: a 400 response whose JSON body
 * names the error.
 */
package done.lumi.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.EditProfileActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How the profile editor shows the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {
    /**
     * Signs in carol, whose profile the editor loads.
     */
    @Rule
    public final AppStart start = new AppStart("carol");

    @Test
    public void eachRefusalMarksItsFieldAndKeepsTheForm() {
        LumiApplication app = LumiApplication.getInstance();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, new Intent(app, EditProfileActivity.class)).setup().get();
        View form = editor.findViewById(R.id.profile_form);
        // The form turns visible only once the profile has loaded, so the test waits before
        // touching the fields.
        AppStart.waitFor(() -> form.getVisibility() == View.VISIBLE);
        EditText username = (EditText) editor.findViewById(R.id.register_username), email = (EditText) editor.findViewById(R.id.register_email);

        username.setText("bob");
        editor.findViewById(R.id.register_button).performClick();
        AppStart.waitFor(() -> username.getError() != null);
        // The server's username_taken refusal is shown as the username field's error.
        assertEquals(app.getString(R.string.error_username_taken), username.getError().toString());
        assertEquals(View.VISIBLE, form.getVisibility());

        // The username is set back to carol's own, so this second request clashes only in its
        // email.
        username.setText("carol");
        email.setText("bob@example.com");
        editor.findViewById(R.id.register_button).performClick();
        AppStart.waitFor(() -> email.getError() != null);
        assertEquals(app.getString(R.string.error_email_taken), email.getError().toString());
        assertEquals(View.VISIBLE, form.getVisibility());

        // The app checks a username as the server does, so only the server's answer itself reaches this.
        byte[] body = "{\"error\":\"username_invalid\"}".getBytes(StandardCharsets.UTF_8);
        ((EditProfileFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .onSaveError(new VolleyError(new NetworkResponse(400, body, Collections.<String, String>emptyMap(), false)));
        // onSaveError runs on the calling thread, so this is asserted without waiting.
        assertEquals(app.getString(R.string.error_username_not_accepted), username.getError().toString());
        // A refusal leaves the editor open, so the user can correct the field.
        assertFalse(editor.isFinishing());
    }
}
