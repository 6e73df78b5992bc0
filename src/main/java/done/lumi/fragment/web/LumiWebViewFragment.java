/*
 * Hosts a LumiWebView as the fragment's entire view and forwards its page events to the hosting
 * activity. onAttach stores the activity as the Callback, onCreateView builds the web view, and
 * onActivityCreated installs the chrome and view clients before handing the wired view to that
 * callback. Title, progress, URL-loading and history events all go to the same callback instance,
 * so the activity must implement Callback.
 */
package done.lumi.fragment.web;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import done.lumi.LumiWebView;

public class LumiWebViewFragment extends Fragment {

    /**
     * Replaced by a new instance on each onCreateView; subclasses read and restore it directly.
     */
    protected LumiWebView webView;
    /**
     * Set once in onAttach and read by the anonymous clients each time an event fires.
     */
    Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web view is the root view itself, so no layout is inflated and container is not
        // used.
        webView = new LumiWebView(getActivity());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WebView webView = getWebView();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onTitleReceived(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (callback != null) {
                    callback.onProgressUpdated(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // The callback's answer decides the navigation: true stops the WebView from
                // loading the URL itself, false lets it load normally.
                return callback.handleUrlLoading(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Fires for each history entry, reloads included; isReload is not passed to the
                // callback.
                callback.onVisitedHistoryUpdated(url, view);
            }
        });

        // Called only after both clients are installed, so the activity receives a view whose
        // events already reach it.
        callback.onWebViewReady(getWebView());
    }

    /**
     * Both navigation helpers act on the view made in onCreateView, so they need that view to
     * exist.
     */
    public void goBack() {
        getWebView().goBack();
    }

    public boolean canGoBack() {
        return getWebView().canGoBack();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Callback.
        this.callback = (Callback) activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public interface Callback {

        public void onVisitedHistoryUpdated(String url, WebView webView);

        public void onWebViewReady(WebView webView);

        public void onTitleReceived(String title);

        public boolean handleUrlLoading(String url);

        public void onProgressUpdated(int progress);
    }
}
