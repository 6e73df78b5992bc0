package done.lumi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.server.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The profile editor, opened from the user's own profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest {
    private ApiServer server;
    private LumiApplication app;
    private ProfileActivity profile;
    private Intent editorIntent;

    @Before
    public void setUp() {
        server = AppStart.server();
        app = LumiApplication.getInstance();
        AppStart.signIn("carol", "carol-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the own profile and taps its edit button; returns the editor with its form shown. */
    private EditProfileActivity openEditor() {
        profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        assertTrue(AppStart.until(() -> profile.findViewById(R.id.content) != null
                && profile.findViewById(R.id.content).getVisibility() == View.VISIBLE, 10_000));
        profile.findViewById(R.id.editProfile).performClick();
        editorIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), editorIntent.getComponent().getClassName());
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, editorIntent).setup().get();
        View form = editor.findViewById(R.id.profile_form);
        assertTrue(AppStart.until(() -> form.getVisibility() == View.VISIBLE, 10_000));
        return editor;
    }

    private static void fill(Activity editor, String username, String name, String email) {
        ((EditText) editor.findViewById(R.id.register_username)).setText(username);
        ((EditText) editor.findViewById(R.id.register_name)).setText(name);
        ((EditText) editor.findViewById(R.id.register_email)).setText(email);
        editor.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void savedDetailsAndAChosenAvatarReachTheServerAndTheProfile() {
        EditProfileActivity editor = openEditor();

        // The user picks a photo from the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.image_legend).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photoUri = Uri.parse("content://media/external/images/media/1");
        shadowOf(app.getContentResolver()).registerInputStream(photoUri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photoUri));

        fill(editor, "carol_l", "Carol Lindqvist", "carol.l@example.com");

        assertTrue(AppStart.until(editor::isFinishing, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Carol Lindqvist", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        Bitmap shown = ((RoundedDrawable) ((ImageView) profile.findViewById(R.id.avatar)).getDrawable()).getSourceBitmap();
        assertEquals(256, shown.getWidth());
        assertEquals(128, shown.getHeight());

        AtomicReference<Object> details = new AtomicReference<>(), avatar = new AtomicReference<>();
        app.createApi().getUserProfile(UserRef.ME, details::set, details::set);
        app.createApi().getUserAvatar(UserRef.ME, avatar::set, avatar::set);
        assertTrue(AppStart.until(() -> details.get() != null && avatar.get() != null, 10_000));
        ProfileRequest.ProfileResult saved = (ProfileRequest.ProfileResult) details.get();
        assertEquals("carol_l", saved.username);
        assertEquals("Carol Lindqvist", saved.name);
        assertEquals("carol.l@example.com", saved.email);
        Bitmap uploaded = ((AvatarRequest.AvatarResult) avatar.get()).bitmap;
        assertEquals(256, uploaded.getWidth());
        assertEquals(Color.RED, uploaded.getPixel(10, 10));
    }

    @Test
    public void aUsernameInUseShowsTheServersAnswerOnTheField() {
        EditProfileActivity editor = openEditor();

        fill(editor, "bob", "Carol Lind", "carol@example.com");

        EditText username = (EditText) editor.findViewById(R.id.register_username);
        assertTrue(AppStart.until(() -> username.getError() != null, 10_000));
        assertEquals(app.getString(R.string.error_username_taken), username.getError().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.profile_form).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void anEmailInUseShowsTheServersAnswerOnTheField() {
        EditProfileActivity editor = openEditor();

        fill(editor, "carol", "Carol Lind", "bob@example.com");

        EditText email = (EditText) editor.findViewById(R.id.register_email);
        assertTrue(AppStart.until(() -> email.getError() != null, 10_000));
        assertEquals(app.getString(R.string.error_email_taken), email.getError().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.profile_form).getVisibility());
        assertFalse(editor.isFinishing());
    }
}
