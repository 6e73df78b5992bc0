/*
 * WebView client that hands link navigation to its owning fragment and marks the fragment's web
 * state finished when a page loads.
 */
package done.lumi.swipe;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientBase extends WebViewClient {
    final PageFragment owner;

    WebViewClientBase(PageFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null) {
            this.owner.openUrl(url);
            // Returning true keeps the WebView from loading the URL itself; a null URL falls
            // through to default loading.
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.owner.getWebState().finish();
    }
}
