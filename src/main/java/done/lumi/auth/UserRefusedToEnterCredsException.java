package done.lumi.auth;

import com.android.volley.AuthFailureError;

/**
 * Use when the user cancels the login dialog
 */
public class UserRefusedToEnterCredsException extends AuthFailureError {
}
