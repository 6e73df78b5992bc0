/*
 * Collects an email address, checks it against Android's email pattern and asks the API to send a
 * password reset, then opens the PIN login screen on success. The static start method passes an
 * optional prefilled address in an intent extra, which onCreate reads back. The button and the
 * keyboard action both lead to requestReset. requestReset swaps the form for a spinner through
 * showLoading, and the success and error callbacks restore the form with showForm.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.regex.Matcher;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;

public class RequestPasswordResetActivity extends LumiActivity {

    private EditText emailField;
    private Button submitButton;
    private ProgressBar progressBar;
    private TextView messageView;
    private LumiApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_reset);

        emailField = (EditText) findViewById(R.id.request_reset_email);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        messageView = (TextView) findViewById(R.id.error_message);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setNavigationIcon(R.drawable.lumi_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        Intent intent = getIntent();
        String email = intent.getStringExtra(EXTRA_LOGIN_EMAIL);
        if (email != null) {
            emailField.setText(email);
        }

        emailField.setOnEditorActionListener(this::handleEditorAction);

        // onDestroy calls cancelRequests on this field, so it must be assigned here, before any
        // reset request can be made.
        api = LumiApplication.getInstance().createApiWithOwner(this, this);
    }

    final void onSubmitClicked(View view) {
        requestReset();
    }

    final void onBackClicked(View view) {
        finish();
    }

    /**
     * IME_ACTION_UNSPECIFIED has the same value, 0, as IME_NULL, which a hardware Enter key
     * reports, so Enter also submits. Returning true consumes the action; any other action, such
     * as Next, returns false and gets default handling.
     */
    final boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_DONE:
                requestReset();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.cancelRequests();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_slide_fade_back, R.anim.activity_back_fade_out);
    }

    public static final String EXTRA_LOGIN_EMAIL = "EXTRA_LOGIN_EMAIL";

    /**
     * A null email leaves the extra out, so getStringExtra in onCreate returns null and the field
     * starts empty.
     */
    public static void start(Activity context, String email) {
        Intent intent = new Intent(context, RequestPasswordResetActivity.class);

        if(email != null) {
            intent.putExtra(EXTRA_LOGIN_EMAIL, email);
        }

        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_slide_fade_in, R.anim.activity_zoom_out);
    }

    private boolean isEmailValid() {
        // matches() requires the whole text to fit the pattern, so an address with a trailing
        // space is rejected.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailField.getText());
        return matcher.matches();
    }

    /**
     * Invalid input sends nothing and only shows an error on the field, leaving the form usable.
     */
    private void requestReset() {
        if (isEmailValid()) {
            showLoading();
            api.requestPasswordReset(emailField.getText().toString(),
                    this::onResetSuccess,
                    this::onResetError);
        } else {
            emailField.setError(getString(R.string.error_request_reset_email));
        }
    }

    final void onResetError(VolleyError error) {
        showForm();
        // showForm has just made the spinner INVISIBLE; GONE here also removes its space, so the
        // error message can sit where the spinner was.
        progressBar.setVisibility(View.GONE);

        String message = LoginActivity.getErrorMessage(this, error, R.string.error_request_reset);
        messageView.setText(message);
    }

    final void onResetSuccess(Boolean response) {
        // The field was disabled during loading, so its text is still the address the reset was
        // requested for.
        LoginByPinActivity.start(this, emailField.getText().toString());
        showForm();
    }

    private void showForm() {
        submitButton.setVisibility(View.VISIBLE);
        emailField.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // GONE removes the button and the disabled field accepts no editor actions, so no second
        // request can be started while one is pending.
        submitButton.setVisibility(View.GONE);
        emailField.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.INVISIBLE);
    }
}
