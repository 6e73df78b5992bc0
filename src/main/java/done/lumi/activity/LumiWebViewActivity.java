/*
 * Base activity for screens hosting a LumiWebViewFragment. It takes the fragment's WebView and
 * page progress through the fragment callback and drives a progress bar that fades in and out. The
 * refresh menu action becomes a reload or a stop, depending on whether a page is loading. The
 * progress bar is bound in setContentView(int), so subclasses must set their layout that way
 * before progress arrives.
 */
package done.lumi.activity;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import done.lumi.R;
import done.lumi.fragment.web.LumiWebViewFragment;

public abstract class LumiWebViewActivity extends LumiActivity implements LumiWebViewFragment.Callback {

    ProgressBar progressBar;
    private MenuItem refreshMenuItem = null;
    /**
     * Starts idle and decides what the refresh action does: reload while idle, stop while loading.
     */
    private RefreshState refreshState = RefreshState.IDLE;
    private WebView webView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);

        // Only items the superclass left unhandled are checked.
        if (!handled) {
            int id = item.getItemId();

            // The refresh item reloads when idle and stops loading while a page is in progress.
            if (id == R.id.action_refresh) {
                if (refreshState == RefreshState.IDLE && webView != null) {
                    webView.reload();
                } else if (webView != null) {
                    webView.stopLoading();
                }
                // The item counts as handled even before the WebView is ready, when pressing it
                // does nothing.
                handled = true;
            }
        }

        return handled;
    }

    void setRefreshState(RefreshState refreshState) {
        // The icon changes only while a menu item is held; the state itself is always stored.
        if (refreshMenuItem != null) {
            if (refreshState == RefreshState.LOADING) {
                refreshMenuItem.setIcon(R.drawable.ic_clear_white);
            } else {
                refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            }
        }
        this.refreshState = refreshState;
    }

    @Override
    public void onProgressUpdated(int percent) {
        // Only the first update after the bar was hidden shows it. For example, updates of 30 then
        // 60 fade the bar in once and set LOADING, and 100 sets IDLE and fades it out.
        if (progressBar.getVisibility() != View.VISIBLE) {
            setRefreshState(RefreshState.LOADING);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        progressBar.setProgress(percent);

        if (percent == 100) {
            setRefreshState(RefreshState.IDLE);
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE rather than merely faded, so the next page's first update finds the bar
                    // hidden and fades it in again.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            progressBar.startAnimation(animation);
        }
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onWebViewReady(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // progressBar stays null until this runs, and onProgressUpdated uses it without a check.
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
    }

    public enum RefreshState {
        LOADING, IDLE
    }

}
