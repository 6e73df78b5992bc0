package done.lumi.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * done/lumi/activity/AccountAuthenticatorActivityWithToolbar.java
 * Authentication activity with toolbar. Activity {@link #finish}es with
 * the authentication result if {@link #setAccountAuthenticatorResult}
 * was called. Works like {@link android.accounts.AccountAuthenticatorActivity}
 * but extends {@link android.support.v7.app.ActionBarActivity}.
 */
public abstract class AccountAuthenticatorActivityWithToolbar extends ActionBarActivity
{
	/**
	 * The response out of which result will be extracted.
	 */
	private AccountAuthenticatorResponse authenticatorResponse = null;

	/**
	 * Result for the response. Any result for {@link #authenticatorResponse}
	 * must have bundle access keys for {@link android.accounts.AccountManager}.
	 */
	private Bundle result = null;

	/**
	 * Sets the result for this activity's {@link #authenticatorResponse}.
	 * Bundle keys must have access keys for {@link android.accounts.AccountManager}.
	 */
	public final void setAccountAuthenticatorResult(final Bundle result)
	{
		// Replaces any earlier result; the last call before finish is the one reported. Passing
		// null makes finish report a cancel instead.
		this.result = result;
	}

	@Override
	protected void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);

		// Extract authentication response.
		final Intent intent = getIntent();
		// Null when the activity was not started through the account manager; then finish reports
		// nothing.
		authenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		// Tells the waiting caller that this activity is handling the request, so it keeps waiting
		// for a result.
		if(authenticatorResponse != null)
			authenticatorResponse.onRequestContinued();
	}

	@Override
	public void finish()
	{
		if(authenticatorResponse != null)
		{
			// Without a result, the caller is told the request was canceled, so it always gets
			// exactly one answer.
			if(result != null)
				authenticatorResponse.onResult(result);
			else
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			// Cleared so a second finish call cannot answer the same response twice.
			authenticatorResponse = null;
		}

		super.finish();
	}
}
