/*
 * Volley auth-failure error type with no extra fields or behaviour.
 */
package done.lumi.auth;

import com.android.volley.AuthFailureError;

public class AuthFailedUnexpectedlyException extends AuthFailureError {}
