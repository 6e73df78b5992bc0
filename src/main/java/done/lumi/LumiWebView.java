package done.lumi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view the in-app browser shows pages in: scripts on, pages laid out at their own width
 * and zoomed out to fit.
 */
public class LumiWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public LumiWebView(Context context) {
        super(context);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // The wide view port lays the page out at the width its viewport meta tag asks for.
        // Overview mode then zooms out to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
