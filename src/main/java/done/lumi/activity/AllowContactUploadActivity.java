package done.lumi.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;

/**
 * done/lumi/activity/AllowContactUploadActivity.java
 * Requests contacts permission, or on older platforms asks
 * for contact upload consent in a dialog.
 */
public abstract class AllowContactUploadActivity extends LumiActivity
{
	protected void requestContactsPermission()
	{
		// On these platforms contacts access is a runtime permission; older ones grant it at
		// install, so a stored consent flag is used instead.
		final boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		// Runtime permission on newer platforms, stored consent on older ones.
		boolean permissionGiven;
		if(runtimePermissions)
			permissionGiven = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		else
			permissionGiven = LumiPreferences.forContext(this).isAllowContactsUpload();

		// Three outcomes: ask the system, ask with our own dialog, or proceed at once when consent
		// already exists.
		if(!permissionGiven && runtimePermissions)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
		else if(!permissionGiven)
			showDialog();
		else
			onContactUploadReady();
	}

	@Override // ActivityCompat.OnRequestPermissionResultCallback
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode)
		{
			// Matches the request code 0 passed to requestPermissions above.
			case 0:
				// An interrupted request can return an empty array, which counts as a denial.
				boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if(permissionGranted)
					allowContactUpload();
				else
					denyContactUpload();
			break;
		}
	}

	/**
	 * Contact upload has been allowed.
	 */
	final void allowContactUpload()
	{
		// Drop cached suggestions so they are fetched again.
		VolleyCacheUtils.invalidateUrl(0, UserSuggestionsRequest.getFollowSuggestionsUrl());
		// Both cache entries for the suggestions address are dropped so suggestions are requested
		// again once contacts may be used.
		VolleyCacheUtils.invalidateUrl(1, UserSuggestionsRequest.getFollowSuggestionsUrl());

		saveContactUploadChoice(true);
	}

	/**
	 * Contact upload has been denied.
	 */
	final void denyContactUpload()
	{
		saveContactUploadChoice(false);
	}

	/**
	 * Saves contact upload choice to preferences. Triggers analytics.
	 * Subclass may implement {@link #onContactUploadChanged} to get this result after.
	 */
	private void saveContactUploadChoice(final boolean allow)
	{
		// The choice is stored on both paths, so on older platforms the dialog is only shown until
		// the user has answered once.
		LumiPreferences.forContext(this).setAllowContactsUpload(allow);

		Tracker tracker = LumiApplication.getInstance().getTracker();
		Analytics.Action action = allow ? Analytics.Action.AllowContactUpload : Analytics.Action.DontAllowContactUpload;
		Analytics.eventTracker(tracker, Analytics.Category.ViralityPotential, action).send();

		// The callback is skipped if the activity is gone by the time the answer arrives, so
		// subclasses may touch their views safely.
		if(LayoutUtils.isActivityAlive(this))
			onContactUploadChanged(allow);
	}

	private void showDialog()
	{
		new MaterialDialog.Builder(this)
			.title(R.string.allow_contacts_access_dialog_title)
			.content(R.string.allow_contacts_access_dialog_message)
			.positiveText(R.string.allow_contacts_access_dialog_allow)
			.negativeText(R.string.allow_contacts_access_dialog_dontallow)
			.callback(new MaterialDialog.ButtonCallback() {
				@Override public void onPositive(MaterialDialog dialog)
				{
					super.onPositive(dialog);

					// Drop cached suggestions so they are fetched again.
					VolleyCacheUtils.invalidateUrl(0, UserSuggestionsRequest.getFollowSuggestionsUrl());
					// allowContactUpload drops the same entries again, so the cache is cleared
					// twice on this path.
					VolleyCacheUtils.invalidateUrl(1, UserSuggestionsRequest.getFollowSuggestionsUrl());

					allowContactUpload();
				}

				@Override public void onNegative(MaterialDialog dialog)
				{
					super.onNegative(dialog);
					denyContactUpload();
				}
			})

			// Cancelling the dialog counts as denying.
			.cancelListener((DialogInterface.OnCancelListener) this::onDialogCancelled)
		.show();
	}

	/**
	 * If the dialog is cancelled, expect denying contact upload.
	 */
	private void onDialogCancelled(DialogInterface dialog)
	{
		denyContactUpload();
	}

	/**
	 * Called when contact upload is already permitted.
	 */
	protected abstract void onContactUploadReady();

	/**
	 * Called after the choice is saved and tracked, only while the activity is alive.
	 */
	protected abstract void onContactUploadChanged(final boolean allowed);
}
