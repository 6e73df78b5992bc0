/*
 * Shows a popup that hosts an EditProfileFragment and closes when the fragment reports a save, the
 * close button is pressed, or request 1 returns RESULT_OK. While open, it fetches the current
 * user's avatar in the background and shows it if the activity is still alive.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.AvatarRequest;
import done.lumi.fragment.profile.EditProfileFragment;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;

/**
 * Popup that lets the user fill in their profile.
 */
public class SetupProfilePopupActivity extends LumiActivity implements EditProfileFragment.ProfileEditedListener {

	/**
	 * Kept so that results for request code 140 reach the same fragment instance placed in the
	 * container.
	 */
	private EditProfileFragment profileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_profile_popup);

		profileFragment = new EditProfileFragment();
		//profile fragment is this file: fragment/profile/EditProfileFragment
		getSupportFragmentManager().beginTransaction().
				replace(R.id.setupProfileFragment, profileFragment).commitAllowingStateLoss();

		// Recorded on every creation, so the interstitial counts as seen even if the user closes
		// without saving.
		LumiPreferences.forContext(this).markCompleteProfileInterstitialSeen();

		// In the background, load the user's avatar picture.
		LumiApi api = LumiApplication.getInstance().createApiWithOwner(this, this);
		api.getUserAvatar(UserRef.ME,
				this::showAvatar,
				SetupProfilePopupActivity::onAvatarError);
	}

	final void showAvatar(AvatarRequest.AvatarResult result) {
		// The avatar callback may arrive after the popup has finished, and this check stops the
		// view lookup from running on a dead activity.
		if (!LayoutUtils.isActivityAlive(this)) return;

		ImageView avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		avatarImageView.setImageBitmap(result.bitmap);
	}

	static void onAvatarError(VolleyError error) {
		// Errors are ignored; the avatar simply stays unset.
	}

	public void closeButtonClick(View v){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Results for this code belong to the hosted fragment and are passed to it unchanged.
			case 140:
				profileFragment.onActivityResult(requestCode, resultCode, data);
				break;
			case 1:
				// A cancelled or other non-OK result for request 1 leaves the popup open.
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
				break;
		}
	}

	@Override
	public void onProfileSaved() {
		finish();
	}

}
