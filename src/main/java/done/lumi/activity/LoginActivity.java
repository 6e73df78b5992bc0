/*
 * Signs in with an e-mail address and password through the account-authenticator base class. A tap
 * on the sign-in button or the keyboard's send action validates the fields, switches the form to a
 * loading state and requests an auth token. Success is passed to the inherited onLoginSuccess;
 * failure restores the form and shows a message. getErrorMessage turns a Volley error into user
 * text and is public static so other login screens can share it. The screen can be prefilled with
 * an e-mail address and links to password reset with that address when it is valid.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.ValidationError;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.auth.SwipeKillSafeAccountAuthenticatorActivity;
import done.lumi.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SwipeKillSafeAccountAuthenticatorActivity {
    /**
     * Intent extra key for an e-mail address that start() passes in and prefillEmail() copies into
     * the e-mail field.
     */
    private static final String ARG_EXISTING_USERNAME = "ARG_EXISTING_USERNAME";
    private TextView emailField;
    private TextView passwordField;
    private TextView errorView;
    private Button signInButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_login);

        emailField = (TextView) findViewById(R.id.login_email_field);
        passwordField = (TextView) findViewById(R.id.password_field);
        errorView = (TextView) findViewById(R.id.error_text_view);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        signInButton.setOnClickListener(v -> signInClicked(v));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.log_in));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));

        prefillEmail();

        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            return handleEditorAction(v, actionId, event);
        });

        TextView forgotPasswordButton = (TextView) findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener(v -> launchEmailLogin(v));

        // The form starts editable with an empty error line; attemptLogin later swaps this for the
        // loading state.
        clearError();
        showLoginForm();
    }

    /* package */ void onNavigationClicked(View view) {
        finish();
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action submits, by the same path as the button, so validation still
        // applies. Any other action returns false and keeps the default keyboard handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            signInClicked(signInButton);
            return true; // consumed
        }
        return false; // pass on to others
    }

    @Override
    protected void onStart() {
        super.onStart();

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.screenTracker(tracker, this).send();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reset flag is set when the account is deleted or another user logs in, so an
        // instance left over from before closes itself when it comes back to the foreground.
        if (LumiApplication.getInstance().isResetNeeded()) {
            String message = "Finishing due to app reset.";
            Log.d("LoginActivity", message);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch(item.getItemId()) {
            // The toolbar's up button acts like the system back button.
            case android.R.id.home:
                super.onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Starts this activity with the given e-mail address prefilled.
     *
     * @param activity the activity that is launching this activity.
     */
    public static void start(Activity activity, String username) {
        Log.d("LoginActivity", "Showing activity with email: " + username);
        // The intent is built with the application context, but it is started from the given
        // activity.
        Intent intent = new Intent(LumiApplication.getContext(), LoginActivity.class);
        intent.putExtra(ARG_EXISTING_USERNAME, username);
        activity.startActivity(intent);
    }

    private void prefillEmail() {
        String existingUsername = getIntent().getStringExtra(ARG_EXISTING_USERNAME);

        if (existingUsername != null) {
            emailField.setText(existingUsername);
            // With the address already filled in, focus moves straight to the password field.
            passwordField.requestFocus();
        }
    }

    public void signInClicked(View view) {
        if (validateInput()) {
            String email = emailField.getText().toString().trim();
            // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
            attemptLogin(email, passwordField.getText().toString());
        }
    }

    public void launchEmailLogin(View view) {
        String username = emailField.getText().toString().trim();
        // The trimmed text must match Android's e-mail pattern. For example, "bob" does not match,
        // so the reset screen opens with no address.
        if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            RequestPasswordResetActivity.start(this, username);
        } else {
            // The username is empty or is not a valid e-mail address so don't start the activity
            // with a default e-mail address.
            RequestPasswordResetActivity.start(this, null);
        }
    }

    /**
     * Checks if the user provided an email and password and if so, returns true.
     *
     * Otherwise, shows an error for the relevant field, e.g. if they did not type in an email,
     * we would show an error next to the email field.
     *
     * @return true for valid input, false otherwise.
     */
    private boolean validateInput() {
        boolean hasProvidedInput = false;
        String email = emailField.getText().toString().trim();

        // Only the first missing field gets an error per attempt. An e-mail of only spaces counts
        // as empty; a password of only spaces counts as provided.
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.missing_login_email_address_message));
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.missing_password_message));
        } else {
            hasProvidedInput = true;
        }
        return hasProvidedInput;
    }

    private void attemptLogin(String email, String password) {
        clearError();
        showLoginLoading();

        // On error only the form and message are restored; success goes to the inherited
        // onLoginSuccess.
        LumiApi lumiApi = LumiApplication.getInstance().createApiWithOwner(this, this);
        lumiApi.requestAuthToken(email,
                password,
                (response) -> LoginActivity.this.onLoginSuccess(response),
                (error) -> {
                    showLoginError(error);
                });
    }

    private void showLoginError(VolleyError error) {
        showLoginForm();
        String errorMessage = getErrorMessage(this, error, R.string.login_error_message);
        setErrorMessage(errorMessage);
    }

    /**
     * Checks run in this order: a ValidationError supplies its own localized text; no network
     * response means a network failure; HTTP 400 is decoded from the body; any other status, such
     * as 401 or 500, gets the generic message. fallback400 is the message for a 400 whose reason
     * is invalid_grant or unrecognized.
     */
    public static String getErrorMessage(Context context, VolleyError error, int fallback400) {
        String errorMessage;
        boolean isValidationError = error instanceof ValidationError;
        if (isValidationError) {
            errorMessage = ((ValidationError) error).getLocalizedText();
        } else if (error.networkResponse == null) {
            String message = "Failed login: " + error.toString();
            Log.e("LoginActivity", message);
            errorMessage = context.getString(R.string.network_failure_error_message);
        } else {
            NetworkUtils.logVolleyError("LoginActivity", "Failed login", error);

            NetworkResponse response = error.networkResponse;
            if (response.statusCode == 400) {
                errorMessage = parseErrorResponse(context, response, fallback400);
            } else {
                errorMessage = context.getString(R.string.generic_network_error_message);
            }
        }
        return errorMessage;
    }

    private static String parseErrorResponse(
            Context context,
            NetworkResponse response,
            int fallbackMessage) {
        String errorMessage;
        try {
            // The body is decoded with the charset named in the response headers. A body that is
            // not JSON, or that has no "error" key, makes JSONException fall through to the
            // generic network message.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            String stringData = new String(response.data, charset);
            JSONObject json = new JSONObject(stringData);
            String errorReason = json.getString("error");

            switch (errorReason) {
                case "pin_requests_exceeded":
                    errorMessage = context.getString(R.string.pin_requests_exceeded_message);
                    break;
                // For example, {"error":"invalid_grant"} gives the caller's fallback, such as
                // login_error_message here or invalid_pin from the PIN screen.
                case "invalid_grant":
                    errorMessage = context.getString(fallbackMessage);
                    break;
                default:
                    Log.e("LoginActivity", "Unexpected error reason: " + errorReason);
                    errorMessage = context.getString(fallbackMessage);
                    break;
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            Log.e("LoginActivity", "Error parsing JSON error.", e);
            errorMessage = context.getString(R.string.generic_network_error_message);
        }
        return errorMessage;
    }

    private void showLoginForm() {
        signInButton.setVisibility(View.VISIBLE);
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        // INVISIBLE keeps the progress bar's space in the layout, so the form does not shift when
        // the state changes.
        progressBar.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoginLoading() {
        // Fields are disabled and the error line hidden while a request is in flight;
        // showLoginForm is the only way back.
        signInButton.setVisibility(View.INVISIBLE);
        emailField.setEnabled(false);
        passwordField.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
    }


    private void clearError() {
        // An empty string keeps the error view's space in the layout but shows no text.
        setErrorMessage("");
    }

    private void setErrorMessage(String errorMessage) {
        errorView.setText(errorMessage);
    }
}
