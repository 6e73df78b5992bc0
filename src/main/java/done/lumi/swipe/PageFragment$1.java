package done.lumi.swipe;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that suppresses page JavaScript alerts and drives the progress bar and page
 * reveal.
 */
class PageFragment$1 extends WebChromeClient {
    final PageFragment owner;

    PageFragment$1(PageFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("PageFragment", String.format("Page %s attempted to show a Javascript dialog with message: %s", new Object[]{url, message}));
        // Cancelling the result and returning true dismisses the alert without showing any dialog.
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        this.owner.progressBar.setProgress(progress);
        // Progress can move backwards, so only the highest value seen is kept; reports of 30 then
        // 20 leave 30.
        this.owner.webState.maxProgress = Math.max(this.owner.webState.maxProgress, progress);
        // The page is revealed once any report exceeds 25 and is triggered again on every later
        // callback.
        if (this.owner.webState.maxProgress > 25) {
            this.owner.showPage();
            this.owner.markPageVisible();
        }
        if (progress == 100) {
            // At 100 the bar fades out over 100 ms instead of disappearing at once.
            this.owner.progressBar.animate().alpha(0.0f).setDuration(100).setListener(new PageFragment$1$1(this)).start();
        } else {
            this.owner.progressBar.setVisibility(0);
        }
    }
}
