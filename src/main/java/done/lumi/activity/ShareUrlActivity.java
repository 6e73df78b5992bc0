package done.lumi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.utils.UrlUtils;

/**
 * Starts from a disembodied external Intent requesting that a URL be shared and submits it to the
 * Lumi server. Or receives a request by brick discover hash.
 *
 * Shows no visible UI. Displays a notice with an auto-hiding Toast.
 *
 */
public class ShareUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LumiApi api = LumiApplication.getInstance().createApi();

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is fetched or shared, and no analytics event is sent.
		if (extras != null) {
			String discoverHash = extras.getString("done.lumi.intent.extra.DISCOVER_HASH");
			if (discoverHash != null) {
				fetchBrickByHash(api, discoverHash);
			} else {
				shareIntentUrl(api);
			}

			// The event is sent once per launch with extras, before the outcome is known. It
			// counts attempts, not successful shares.
			Analytics.eventTracker(LumiApplication.getInstance().getSecondaryTracker(), Analytics.Category.Sharing, Analytics.Action.ShareUrl).send();
		}

		// The activity finishes right after the requests start, before any of them completes. The
		// callbacks only log and show Toasts, and touch no views.
		finish();
	}

	@SuppressLint("ShowToast")
	private void fetchBrickByHash(LumiApi api, String hash) {
		api.getBrick(hash,
				result -> onBrickFetched(api, result),
				error -> onHashFetchFailed(hash, error));
	}

	final void onBrickFetched(LumiApi api, Brick brick) {
		// The discover-hash path ends in the same share request as a URL taken from the intent
		// text.
		submitUrl(api, brick.getUrl());
	}

	private void onHashFetchFailed(String hash, VolleyError error) {
		// Inability to fetch the hash should be considered an error
		Log.w("ShareUrlActivity", "Failed to fetch brick with discover hash: " + hash);
		Toast.makeText(ShareUrlActivity.this, R.string.share_url_received_failure, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("ShowToast")
	private void shareIntentUrl(LumiApi api) {
		// We will assume that a share intent contains one URL.
		// Found at the EXTRA_TEXT extra as defined in Intent.ACTION_SEND.
		String declaredUrl = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
		// A missing EXTRA_TEXT is treated as empty text, so extractFirstUrl is never handed null.
		if (declaredUrl == null)
			declaredUrl = "";

		// The URL that could be put into the text might come from anywhere.
		String extractedUrl = UrlUtils.extractFirstUrl(declaredUrl);
		if (extractedUrl != null) {
			submitUrl(api, extractedUrl);

		} else {
			// noinspection WrongConstant
			Toast.makeText(ShareUrlActivity.this, R.string.share_url_no_url_found, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("ShowToast")
	private void submitUrl(LumiApi api, String shareUrl) {
		api.sharePage(shareUrl,
				this::onShareSucceeded,
				this::onShareFailed);
	}

	final void onShareSucceeded(Boolean succeeded) {
		// noinspection WrongConstant
		Toast.makeText(ShareUrlActivity.this, R.string.share_url_received_success, Toast.LENGTH_SHORT).show();
	}

	final void onShareFailed(VolleyError error) {
		// A 400 response is reported as a duplicate share. Any other status, or no response at
		// all, is logged and reported as a generic failure.
		if (error.networkResponse == null || error.networkResponse.statusCode != 400) {
			Log.w("ShareUrlActivity", error);
			Toast.makeText(ShareUrlActivity.this, R.string.share_url_received_failure, Toast.LENGTH_SHORT).show();
		} else {
			// noinspection WrongConstant
			Toast.makeText(ShareUrlActivity.this, R.string.share_url_duplicate_failure, Toast.LENGTH_SHORT).show();
		}
	}

}
