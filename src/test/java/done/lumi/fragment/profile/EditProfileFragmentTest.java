package done.lumi.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.EditProfileActivity;
import done.lumi.server.ApiServer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How the editor reads the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aUsernameTheServerRejectsIsMarkedAsNotAccepted() {
        LumiApplication app = LumiApplication.getInstance();
        AppStart.signIn("carol", "carol-pass");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, new Intent(app, EditProfileActivity.class)).setup().get();
        View form = editor.findViewById(R.id.profile_form);
        assertTrue(AppStart.until(() -> form.getVisibility() == View.VISIBLE, 10_000));
        EditProfileFragment fragment = (EditProfileFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        byte[] body = "{\"error\":\"username_invalid\"}".getBytes(StandardCharsets.UTF_8);
        fragment.onSaveError(new VolleyError(new NetworkResponse(400, body, Collections.<String, String>emptyMap(), false)));

        EditText username = (EditText) editor.findViewById(R.id.register_username);
        assertEquals(app.getString(R.string.error_username_not_accepted), username.getError().toString());
        assertEquals(View.VISIBLE, form.getVisibility());
    }
}
