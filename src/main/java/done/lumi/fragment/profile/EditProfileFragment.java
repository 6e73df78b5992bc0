/*
 * Shows a profile form that either confirms the profile held on the server (confirmation mode) or
 * edits the locally stored profile and the server avatar (edit mode). The form stays hidden behind
 * a progress view until both the profile and the avatar flags are set, and updateFormVisibility
 * reveals it. Saving validates the three fields, sends a profile update, and on success either
 * uploads a newly picked avatar through SaveAvatarTask or tells the host activity straight away.
 * Server error bodies are parsed for an "error" code so the matching field can be marked. Pending
 * API requests are cancelled in onDestroy.
 */
package done.lumi.fragment.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.makeramen.roundedimageview.RoundedDrawable;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LoginActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.api.requests.ProfileRequest;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.layout.LayoutUtils;
import done.lumi.profile.ProfileManager;
import done.lumi.profile.UserProfile;
import done.lumi.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment{

    /**
     * Containing activity must implement ProfileEditedListener
     */
    public interface ProfileEditedListener{
        /**
         * Called after the profile update succeeds, and only after the avatar upload also succeeds
         * when a new image was picked. A success toast follows.
         */
        void onProfileSaved();
    }

    private ProfileEditedListener listener;

    private View formView;
    private View progressView;

    private EditText usernameField;
    private EditText nameField;
    private EditText emailField;

    private ImageView avatarImage;
    private Button submitButton;

    /**
     * Both flags must be true before updateFormVisibility shows the form. They are reset in
     * onCreateView, so a recreated view waits for fresh loads.
     */
    private boolean profileLoaded, avatarLoaded;
    /**
     * False means the displayed image still has to be uploaded. A newly picked image sets it
     * false; a loaded avatar, a 404 or a finished upload sets it true. It starts false until one
     * of those happens.
     */
    boolean avatarSaved;

    /**
     * The API is created with this fragment as owner, which lets onDestroy cancel its pending
     * requests.
     */
    LumiApi api;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // A host that does not implement the listener fails here, with a message naming the
            // interface it needs.
            listener = (ProfileEditedListener) activity;
        } catch (ClassCastException classCastException) {
            throw new ClassCastException(activity.toString() + " must implement " + ProfileEditedListener.class.getSimpleName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        profileLoaded = false;
        avatarLoaded = false;

        formView = layout.findViewById(R.id.profile_form);
        progressView = layout.findViewById(R.id.progress_view);

        usernameField = (EditText) layout.findViewById(R.id.register_username);
        nameField = (EditText) layout.findViewById(R.id.register_name);
        emailField = (EditText) layout.findViewById(R.id.register_email);

        avatarImage = (ImageView) layout.findViewById(R.id.avatar_image);
        View imageLegend = layout.findViewById(R.id.image_legend);
        submitButton = (Button) layout.findViewById(R.id.register_button);
        submitButton.setOnClickListener(this::onSaveClicked);

        formView.setVisibility(View.GONE);

        api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);

        Intent intent = getActivity().getIntent();
        // The host activity's intent extra chooses the mode; without the extra the fragment runs
        // in edit mode.
        boolean confirmationMode = intent.getBooleanExtra("CONFIRMATION_MODE", false);

        // email login button click listener
        layout.findViewById(R.id.email_button).setOnClickListener(this::onEmailLoginClicked);

        // Runs before either mode is set up and throws if there is no account, so both modes can
        // rely on one.
        populateUsername();

        if (confirmationMode){
            setupConfirmationMode(layout, imageLegend);
        }
        else{
            setupEditMode(layout, imageLegend);
        }
        return layout;
    }

    final void onSaveClicked(View view) {
        saveProfile();
    }

    final void onEmailLoginClicked(View view){
        String email = emailField.getText().toString();
        // Passes whatever email is typed at the moment, even an invalid or empty one, to the login
        // screen.
        LoginActivity.start(getActivity(), email);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops callbacks for in-flight requests from reaching a destroyed fragment.
        api.cancelRequests();
    }

    private void populateUsername(){
        LumiAccount account = LumiAuth.getLumiAccount(getActivity());
        if (account == null) throw new IllegalStateException("Attempting to edit the profile without an account.");
        else{
            usernameField.setText(account.getUsername(getActivity()));
        }
    }

    protected void setupConfirmationMode(View layout, View imageLegend) {
        submitButton.setText(getString(R.string.confirm));

        imageLegend.setVisibility(View.GONE);
        // No avatar is fetched in this mode, so the avatar flag is set up front and only the
        // server profile load gates the form.
        avatarLoaded = true;
        profileLoaded = false;

        api.getUserProfile(UserRef.ME,
                this::onProfileLoaded,
                this::showLoadError);
    }

    final void onProfileLoaded(final ProfileRequest.ProfileResult profileResult){
        nameField.setText(profileResult.name);
        // If the server email is empty, resolveEmail falls back to the first email-shaped account
        // on the device.
        emailField.setText(resolveEmail(profileResult.email));
        profileLoaded = true;
        updateFormVisibility();
    }

    protected void setupEditMode(View layout, View imageView) {
        submitButton.setText(getString(R.string.save));

        // image edit legend
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this::onAvatarClicked);
        View imageLegend = imageView.findViewById(R.id.image_legend_text);
        imageLegend.setOnClickListener(this::onAvatarClicked);

        // Load the stored profile and the current avatar
        ProfileManager.loadProfile(getContext(), this::onLocalProfileLoaded);
        // Runs alongside the local profile load; whichever callback finishes second reveals the
        // form.
        api.getUserAvatar(UserRef.ME,
                this::onAvatarLoaded,
                this::onAvatarLoadError);
    }

    final void onLocalProfileLoaded(UserProfile profile){
        // The local load can finish after the fragment is gone, so the views are only touched
        // while it is still alive.
        if (LayoutUtils.isSupportFragmentAlive(this)) {
            String email = profile.email;
            // The device account email is used only when both name and email are empty. For
            // example, name "Ana" with an empty email keeps the email empty.
            if (profile.name.isEmpty() && email.isEmpty()) {
                email = resolveEmail(profile.email);
            }
            nameField.setText(profile.name);
            emailField.setText(email);
            profileLoaded = true;
            updateFormVisibility();
        }
    }

    final void onAvatarLoaded(AvatarRequest.AvatarResult avatarResult){
        avatarImage.setImageBitmap(avatarResult.bitmap);
        avatarLoaded = true;
        avatarSaved = true;
        updateFormVisibility();
    }

    final void onAvatarLoadError(VolleyError volleyError) {
        // 404 means there was no avatar loaded.
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
            avatarLoaded = true;
            avatarSaved = true;
            updateFormVisibility();
        } else {
            showLoadError(volleyError);
        }
    }

    public void saveProfile(){
        // Validate the fields.
        String username = usernameField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        if (username.isEmpty()){
            usernameField.setError(getString(R.string.error_feld_required));
        }
        else if (!LumiAccount.isValidUsername(username)){
            usernameField.setError(getString(R.string.error_invalid_username));
        }
        else{
            usernameField.setError(null);
        }

        if (name.isEmpty()){
            nameField.setError(getString(R.string.error_name_required));
        }
        else{
            nameField.setError(null);
        }

        if (email.isEmpty()){
            emailField.setError(getString(R.string.error_email_required));
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            emailField.setError(getString(R.string.error_invalid_email));
        }
        else{
            emailField.setError(null);
        }

        // Whether to send is read from the fields' error state, not from separate flags.
        boolean cancel = usernameField.getError() != null || nameField.getError() != null || emailField.getError() != null;

        if(!cancel){
            // The form stays hidden while saving. onSaveError brings it back on failure; on
            // success this code does not hide the progress view.
            showProgress(true);
            api.updateProfile(username, name, email,
                    aBoolean -> {
                        // The local account's username is changed only after the server accepts
                        // the update.
                        LumiAccount account = LumiAuth.getLumiAccount(getActivity());
                        if (account == null) {
                            throw new IllegalStateException("Attempting to update an account that doesn't exist.");
                        }
                        account.setUsername(getActivity(), username);
                        if (!avatarSaved) {

                            // Avatar needs to be resized and encoded as PNG bytes
                            new SaveAvatarTask(this).execute((RoundedDrawable) avatarImage.getDrawable());
                        } else {
                            notifyProfileEdited();
                        }
                    },
                    this::onSaveError);

            // Update name in the intent
            Intent intent = getActivity().getIntent();
            // The new name is written to the host activity's intent under "name" as soon as the
            // request is sent.
            intent.putExtra("name", name);

            // The event is recorded when the request is dispatched, before its outcome is known.
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(),
                    Analytics.Category.Profile,
                    Analytics.Action.ProfileSaved).send();
        }
    }


    final void onSaveError(VolleyError volleyError) {
        // The email was taken already! Let the user know.
        if (isEmailTaken(volleyError)) {
            emailField.setError(getString(R.string.error_email_taken));
            updateFormVisibility();

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            //EMAIL ALREADY EXIST ANALYTICS
            Analytics.eventTracker(LumiApplication.getInstance().getTracker(),
                    Analytics.Category.Profile,
                    Analytics.Action.ProfileEmailAlreadyExist).send();

        } else {
            // Username codes mark the username field, and the generic error toast is shown as
            // well. For any other code only the toast appears.
            if (isUsernameInvalid(volleyError)) {
                usernameField.setError(getString(R.string.error_username_not_accepted));
            } else if (isUsernameTaken(volleyError)) {
                usernameField.setError(getString(R.string.error_username_taken));
            }
            showLoadError(volleyError);
        }
    }

    /**
     * Decodes the response body with the charset from its headers, parses it as JSON and returns
     * the "error" string. It returns null when there is no response, the body is not JSON, or the
     * key is missing. For example, {"error":"username_invalid"} yields "username_invalid".
     */
    private static String getErrorMessage(VolleyError error) {
        String errorMessage = null;
        if (error.networkResponse != null) {
            try {
                String errorJSONRaw = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                JSONObject errorJSON = new JSONObject(errorJSONRaw);
                if (errorJSON.has("error")) {
                    errorMessage = errorJSON.getString("error");
                }
            } catch (UnsupportedEncodingException uee) {
                //ignore
            } catch (JSONException jsone) {
                //ignore
            }
        }
        return errorMessage;
    }

    private static boolean isEmailTaken(VolleyError error) {
        String errorMessage = getErrorMessage(error);
        // Calling equals on the literal makes a null message simply false. Each of these checks
        // parses the body again.
        return "email_address_not_available".equals(errorMessage);
    }

    private static boolean isUsernameInvalid(VolleyError error) {
        String errorMessage = getErrorMessage(error);
        return "username_invalid".equals(errorMessage);
    }

    private static boolean isUsernameTaken(VolleyError error) {
        String errorMessage = getErrorMessage(error);
        return "username_not_available".equals(errorMessage);
    }

    public void onAvatarClicked(View view){
        // Start intent to load image

        // Check for permissions before opening Intent
        int checkReadExternalPerm = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasReadExternalPerm = checkReadExternalPerm == PackageManager.PERMISSION_GRANTED;
        if (!hasReadExternalPerm){
            //Request user permission.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        else launchImagePicker();
    }

    private void launchImagePicker(){
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);

        // Request code 1 is the case that onActivityResult handles.
        startActivityForResult(Intent.createChooser(pickPhoto, getString(R.string.select_photo)), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as for an interrupted request, counts as denied.
        boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode){
            case 0:
                if (permissionGranted)  launchImagePicker();
                else Toast.makeText(getContext(), R.string.denied_permissions, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Activity activity = getActivity();

        switch (requestCode) {
            case 1: {

                // If the user returned without choosing an image then just ignore
                if (data == null) {
                } else {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        Log.i("EditProfileActivity", "Loading image from " + imageUri.toString());
                        try {
                            BufferedInputStream bin = new BufferedInputStream(activity.getContentResolver().openInputStream(imageUri));
                            // Passes 1024 by 1024 as the target size when decoding. A null result
                            // leaves everything unchanged.
                            Bitmap resizedBitmap = ImageUtils.decodeSampledBitmap(bin, 1024, 1024);

                            if (resizedBitmap != null) {
                                avatarImage.setImageBitmap(resizedBitmap);
                                // The new image is shown at once but only uploaded after the next
                                // successful save.
                                avatarSaved = false;
                                Analytics.eventTracker(LumiApplication.getInstance().getTracker(),
                                                Analytics.Category.Profile, Analytics.Action.ProfileChangeAvatar).send();
                            }
                        } catch (IOException ioe) {
                            // A stream failure is only logged; the previous image and flag are
                            // kept.
                            Log.e("EditProfileActivity", "Couldn't get selected image", ioe);
                        }
                    } else {
                        Log.w("EditProfileActivity", "Couldn't get an image: we got an intent but the uri was null");
                    }
                }
            }
            break;
        }
    }

    private void updateFormVisibility(){
        // Called from each load callback; the form appears only once the second of the two loads
        // has completed.
        if (profileLoaded && avatarLoaded){
            showProgress(false);
        }
    }

    void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The progress view and the form are always shown one at a time, never together.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    final void notifyProfileEdited() {
        listener.onProfileSaved();
        Toast.makeText(getActivity(), getString(R.string.register_success), Toast.LENGTH_SHORT).show();
    }

    final void showLoadError(VolleyError volleyError) {
        Log.w("EditProfileActivity", volleyError);
        showProgress(false);
        Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the given email if it is non-empty. Otherwise it returns the name of the first
     * device account that matches the email pattern, or the empty string if none does.
     */
    private String resolveEmail(String email){
        if (email.isEmpty()) {
            AccountManager accountManager = AccountManager.get(getActivity());
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    email = account.name;
                    break;
                }
            }
        }
        return email;
    }

    /**
     * Encodes the avatar off the main thread in doInBackground, then uploads it from onPostExecute
     * on the main thread. It holds a strong reference to the fragment, so the upload checks that
     * the fragment is still alive.
     */
    static class SaveAvatarTask extends AsyncTask<RoundedDrawable, Integer, byte[]> {
        final EditProfileFragment fragment;

        SaveAvatarTask(EditProfileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected byte[] doInBackground(RoundedDrawable... rbs) {
            return encodeAvatar(rbs);
        }

        protected byte[] encodeAvatar(RoundedDrawable... rbs) {
            // Only the first drawable passed to execute is used.
            RoundedDrawable rb = rbs[0];
            Bitmap bitmap = rb.getSourceBitmap();
            byte[] bytes = null;
            // With no source bitmap the result is null. uploadAvatar then just logs, and the
            // listener is never notified.
            if (bitmap != null) {
                bitmap = scaleBitmap(bitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bytes = out.toByteArray();
            }
            return bytes;
        }

        /**
         * Scales the longer side to 256 and keeps the aspect ratio; smaller images are scaled up.
         * For example, 1024x768 becomes 256x192, 600x800 becomes 192x256, and a square becomes
         * 256x256.
         */
        private Bitmap scaleBitmap(final Bitmap bitmap) {
            int w, h;
            final int wantedSize = 256;
            final int bitmapW = bitmap.getWidth();
            final int bitmapH = bitmap.getHeight();
            if (bitmapH > bitmapW) {
                w = (int) ((bitmapW / (float) bitmapH) * wantedSize);
                h = wantedSize;
            } else if (bitmapW > bitmapH) {
                w = wantedSize;
                h = (int) ((bitmapH / (float) bitmapW) * wantedSize);
            } else {
                w = h = wantedSize;
            }
            // Passing false skips bilinear filtering during the resize.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, false);
            return scaled;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            uploadAvatar(bytes);
        }

        protected void uploadAvatar(byte[] bytes) {
            if (bytes != null) {
                // The bytes are also put on the host activity's intent under "avatar" before
                // uploading.
                if(LayoutUtils.isSupportFragmentAlive(fragment)) {
                    fragment.getActivity().getIntent().putExtra("avatar", bytes);

                    fragment.api.uploadAvatar(bytes,
                            aBoolean -> onAvatarUploaded(aBoolean),
                            volleyError -> onUploadError(fragment, volleyError));
                }
            } else {
                Log.w("EditProfileActivity", "Got null avatar image - doing nothing.");
            }
        }

        final void onAvatarUploaded(Boolean aBoolean) {
            // Marks the avatar as saved so a later save does not upload it again, then notifies
            // the host.
            fragment.avatarSaved = true;
            fragment.notifyProfileEdited();
        }

        /**
         * Gets the fragment as an explicit argument and reports the failure through the fragment's
         * usual load-error path.
         */
        static void onUploadError(EditProfileFragment fragment, VolleyError volleyError) {
            fragment.showLoadError(volleyError);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
