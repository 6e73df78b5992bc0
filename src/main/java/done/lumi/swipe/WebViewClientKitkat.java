package done.lumi.swipe;

import android.webkit.WebView;

import done.lumi.R;

/**
 * Web view client below API 21, where a failed load is reported by error code and URL.
 */
class WebViewClientKitkat extends WebViewClientBase {

    WebViewClientKitkat(PageFragment owner) {
        super(owner);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This callback reports only failures of the page itself, so every call shows the error.
        this.owner.showWebError(R.string.page_fragment_no_connection_message, failingUrl);
    }
}
