/*
 * Goes from the signed-in seeded user's profile to the editor, picks a 400×200 red PNG as the
 * avatar, changes the username, name and e-mail, then saves. The editor's result is handed back to
 * the profile by hand, as the system would on return. The profile must then show the new name and
 * the avatar scaled to 256×128. Last, it asks the server directly, past the app's cache, for the
 * saved profile and avatar.
 */
package done.lumi.activity;

import static org.junit.Assert.assertEquals;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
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
    @Rule
    public final AppStart start = new AppStart("carol");
    private final LumiApplication app = LumiApplication.getInstance();

    @Test
    public void savedDetailsAndAChosenAvatarReachTheServerAndTheProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        // The profile loads from the server, so its content view may be missing or hidden right
        // after setup.
        AppStart.waitFor(() -> profile.findViewById(R.id.content) != null && profile.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.editProfile).performClick();
        Intent editorIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The editor is built from the exact intent the profile started, so it gets whatever
        // extras the profile put into it.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, editorIntent).setup().get();
        AppStart.waitFor(() -> editor.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);

        // The user picks a photo from the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted beforehand, so the tap goes on to start the gallery picker for
        // a result, which is read next.
        editor.findViewById(R.id.image_legend).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photoUri = Uri.parse("content://media/external/images/media/1");
        // The shadow resolver serves the PNG bytes encoded above when the app opens this content
        // URI as the picked photo.
        shadowOf(app.getContentResolver()).registerInputStream(photoUri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photoUri));

        ((EditText) editor.findViewById(R.id.register_username)).setText("carol_l");
        ((EditText) editor.findViewById(R.id.register_name)).setText("Carol Lindqvist");
        ((EditText) editor.findViewById(R.id.register_email)).setText("carol.l@example.com");
        editor.findViewById(R.id.register_button).performClick();

        AppStart.waitFor(editor::isFinishing);
        // isFinishing only says the editor closed itself; the result code shows that the save
        // succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The profile does not get the editor's result on its own here, so the test delivers it
        // with the same request intent the profile started.
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Carol Lindqvist", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        Bitmap shown = ((RoundedDrawable) ((ImageView) profile.findViewById(R.id.avatar)).getDrawable()).getSourceBitmap();
        assertEquals(256, shown.getWidth());
        // The 400×200 photo comes back with its long side at 256 and its 2:1 ratio kept, which
        // gives a height of 128.
        assertEquals(128, shown.getHeight());

        ProfileRequest.ProfileResult saved = AppStart.answer((api, ok, error) -> api.getUserProfile(UserRef.ME, ok, error));
        assertEquals("carol_l", saved.username);
        assertEquals("Carol Lindqvist", saved.name);
        assertEquals("carol.l@example.com", saved.email);
        AvatarRequest.AvatarResult avatar = AppStart.answer((api, ok, error) -> api.getUserAvatar(UserRef.ME, ok, error));
        assertEquals(256, avatar.bitmap.getWidth());
        // A red pixel at (10, 10) shows that the uploaded image is the chosen photo and not a
        // default avatar.
        assertEquals(Color.RED, avatar.bitmap.getPixel(10, 10));
    }
}
