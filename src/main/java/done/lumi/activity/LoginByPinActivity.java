/*
 * Logs in with an e-mail address, passed in as an extra, and a PIN the user types. Submitting
 * sends the pair through the shared API object and switches to a loading state. Success goes to
 * the inherited onLoginSuccess and is recorded in analytics; failure shows a message built by
 * LoginActivity.getErrorMessage, with the invalid-PIN text as the fallback for HTTP 400. Pending
 * requests are cancelled when the activity is destroyed.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.analytics.Analytics.Action;
import done.lumi.analytics.Analytics.Category;
import done.lumi.api.LumiApi;
import done.lumi.api.requests.TokenRequest;
import done.lumi.auth.SwipeKillSafeAccountAuthenticatorActivity;

public class LoginByPinActivity extends SwipeKillSafeAccountAuthenticatorActivity {
    private static final String SAVE_STATE_EMAIL = "SAVE_STATE_EMAIL";
    private static final String EXTRA_LOGIN_EMAIL = "EXTRA_LOGIN_EMAIL";
    private EditText pinField;
    private TextView errorView;
    private Button submitButton;
    private ProgressBar progressBar;
    private String email = "";
    private LumiApi lumiApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_pin);

        if (savedInstanceState != null) {
            // This restored value is always overwritten a few lines below by the intent extra.
            email = savedInstanceState.getString(SAVE_STATE_EMAIL);
        }

        Intent instantiatingIntent = getIntent();
        Bundle args = instantiatingIntent.getExtras();
        if (args == null) {
            // Starting without extras is a hard failure; start() always supplies the e-mail extra.
            throw new RuntimeException("No email passed to activity.");
        }

        email = args.getString(EXTRA_LOGIN_EMAIL);
        TextView pinSentMessage = (TextView) findViewById(R.id.pin_sent_message_text_view);
        String message = String.format(getString(R.string.pin_sent_message), email);
        pinSentMessage.setText(message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorView = (TextView) findViewById(R.id.error_text_view);

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

        pinField = (EditText) findViewById(R.id.pin_field);
        pinField.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(v, actionId, event));

        // The same instance serves every submit and is used in onDestroy to cancel outstanding
        // requests.
        lumiApi = LumiApplication.getInstance().createApiWithOwner(this, this);
    }

    /* package */ void onNavigationClicked(View view) {
        finish();
    }

    /* package */ void onSubmitClicked(View view) {
        submitPin();
    }

    /* package */ boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers a hardware Enter key, so it submits just like the keyboard's done
        // action.
        boolean handled = (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_NULL);
        if (handled) {
            submitPin();
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.screenTracker(tracker, this).send();
    }

    private void submitPin() {
        Tracker tracker = LumiApplication.getInstance().getTracker();
        String pin = pinField.getText().toString().trim();
        // Three cases: with both values, the request is sent and PinSubmitted recorded at once,
        // before any response; with an empty PIN, the field shows an error and PinInvalid is
        // recorded; with no e-mail, nothing is sent and only an error is logged.
        if (!email.isEmpty() && !pin.isEmpty()) {
            showPinLoading();
            lumiApi.requestPinToken(email,
                    pin,
                    (response) -> LoginByPinActivity.this.onPinSuccess(response),
                    (error) -> LoginByPinActivity.this.onPinError(error));

            Analytics.eventTracker(
                    tracker,
                    Category.Reader,
                    Action.PinSubmitted).send();
        } else if (!email.isEmpty()) {
            pinField.setError(getString(R.string.missing_pin_message));
            Analytics.eventTracker(
                    tracker,
                    Category.Reader,
                    Action.PinInvalid).send();
        } else {
            Log.e("LoginByPinActivity", "No email address, unable to send request.");
        }
    }

    public void onPinSuccess(TokenRequest.AuthDetails response) {
        // The inherited login handling runs before the success event is sent.
        onLoginSuccess(response);

        Tracker tracker = LumiApplication.getInstance().getTracker();
        Analytics.eventTracker(
                tracker,
                Category.Reader,
                Action.PinSuccess).send();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_STATE_EMAIL, email);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering callbacks that would otherwise reach this
        // activity's views after it is destroyed.
        lumiApi.cancelRequests();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, the reverse of the enter animation in start().
        overridePendingTransition(R.anim.stay_put, R.anim.exit_to_right);
    }

    public static void start(Activity activity, String email) {
        Intent intent = new Intent(activity, LoginByPinActivity.class);
        intent.putExtra(EXTRA_LOGIN_EMAIL, email);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.hold);
    }

    /* package */ void onPinError(VolleyError error) {
        // Errors share LoginActivity's mapping; only an HTTP 400 with reason invalid_grant or an
        // unknown reason shows the invalid-PIN text.
        String errorString = LoginActivity.getErrorMessage(this, error, R.string.invalid_pin);
        errorView.setText(errorString);

        showPinForm();
    }

    private void showPinForm() {
        submitButton.setVisibility(View.VISIBLE);
        pinField.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showPinLoading() {
        // GONE takes the button out of the layout, unlike the INVISIBLE that showPinForm's
        // counterpart views use.
        submitButton.setVisibility(View.GONE);
        pinField.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
    }
}
