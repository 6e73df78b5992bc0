/*
 * Shows the single page named by the "url" argument in the inherited web view. WebView state is
 * saved into the fragment's bundle and restored on recreation, so the page and its history survive
 * instead of reloading. The view is detached and destroyed when the fragment's view goes away.
 */
package done.lumi.fragment.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RecommendationDetailFragment extends LumiWebViewFragment {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments lack the key, url keeps its default of null.
        if (getArguments().containsKey("url")) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A saved bundle means recreation: restoring state brings back the page and history
        // instead of starting again from url.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            getWebView().loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detach the webview from its parent before destroying it
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        // After destroy the instance can't be reused; the next onCreateView builds a new one.
        webView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the same bundle that onCreateView later receives as savedInstanceState.
        webView.saveState(outState);
    }
}
