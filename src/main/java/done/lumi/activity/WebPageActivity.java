/*
 * Shows one web page inside a RecommendationDetailFragment, with a toolbar whose title follows the
 * page and whose menu acts on the fragment's WebView. The URL arrives as the "url" intent extra
 * and is handed to the fragment as an argument. Share, refresh and open-in-browser then read the
 * WebView's current page rather than that extra. Back first walks the fragment's page history and
 * only then leaves the activity with a custom transition.
 */
package done.lumi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.fragment.web.RecommendationDetailFragment;
import done.lumi.sharing.Sharing;

public class WebPageActivity extends LumiWebViewActivity {
    private RecommendationDetailFragment recommendationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_web);
        toolbar.setNavigationOnClickListener(
                (View v) -> {
                    onNavigationClicked(v);
                }
        );

        // A fresh start creates and adds the fragment. After recreation the fragment manager has
        // already restored it, so it is looked up by the same "REC_FRAGMENT" tag instead of being
        // added a second time.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url", getIntent().getStringExtra("url"));

            recommendationFragment = new RecommendationDetailFragment();
            recommendationFragment.setArguments(args);

            getFragmentManager().beginTransaction()
                    .add(R.id.recommendation_container, recommendationFragment, "REC_FRAGMENT").commit();
        } else {
            recommendationFragment = (RecommendationDetailFragment) getFragmentManager().findFragmentByTag("REC_FRAGMENT");
        }
    }

    final void onNavigationClicked(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.animator.activity_back_enter, R.animator.activity_back_exit);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Its public void (MenuItem) signature is the form a menu resource's android:onClick attribute
     * needs. It uses the WebView's current URL and title, so after in-page navigation the page now
     * shown is shared, not the one first opened.
     */
    public void onShareClicked(MenuItem item) {
        final WebView webView = recommendationFragment.getWebView();
        String url = webView.getUrl();
        String title = webView.getTitle();

        String message = Sharing.formatShareMessage(this, url, title);
        Sharing.shareText(this, message, title, null);
        Sharing.trackShare(Analytics.Category.WebView, Analytics.Action.ShareInvoked, null, null);
    }


    public void onRefreshClicked(MenuItem item) {
        final WebView webView = recommendationFragment.getWebView();
        webView.reload();
    }

    public void onOpenInBrowserClicked(MenuItem item) {
        final WebView webView = recommendationFragment.getWebView();
        final String url = webView.getUrl();

        // getUrl() is null until the WebView has started loading a page; in that case only an
        // error is logged and nothing opens.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the viewing app in its own task instead of on top of this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Log.e("WebPageActivity", "URL is null when trying to open in browser");
        }
    }

    /**
     * Returns false for every URI without looking at it.
     */
    @Override
    public boolean handleUrlLoading(String uri) {
        return false;
    }

    @Override
    public void onTitleReceived(String title) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void onVisitedHistoryUpdated(String url, WebView view) {

    }

    @Override
    public void onBackPressed() {
        // Example: after the first page and two followed links, two presses step back to the first
        // page and the third press finishes the activity.
        if (recommendationFragment.canGoBack()) {
            recommendationFragment.goBack();
        } else {
            super.onBackPressed();
            // overridePendingTransition must come right after the finish triggered by
            // super.onBackPressed() to replace its default animation.
            overridePendingTransition(R.animator.activity_back_enter, R.animator.activity_back_exit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_web_page, menu);
        // This activity's items are inflated before the superclass adds its own; returning true
        // makes the menu show.
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
