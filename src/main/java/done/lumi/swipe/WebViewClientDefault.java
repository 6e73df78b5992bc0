package done.lumi.swipe;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import done.lumi.R;

/**
 * Web view client from API 21. A failed load reaches it with its request (from API 23); only a
 * failed page, not one of its resources, shows the error.
 */
@TargetApi(23)
class WebViewClientDefault extends WebViewClientBase {

    WebViewClientDefault(PageFragment owner) {
        super(owner);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A failing image or script shows no message, so the page stays up.
        if (request.isForMainFrame()) {
            this.owner.showWebError(R.string.page_fragment_no_connection_message, request.getUrl().toString());
        }
    }
}
