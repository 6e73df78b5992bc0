package done.lumi.timeline;

import android.content.Context;

import com.android.volley.VolleyError;
import com.facebook.FacebookException;

import done.lumi.analytics.Analytics$Category;
import done.lumi.api.LumiApi;
import done.lumi.facebook.DefaultFacebookListener;

/**
 * Login listener for the Facebook row. Each override runs the base behavior first, then updates
 * the row's controls.
 */
class TimelineDashboardItemAdapter$FacebookLoginViewHolder$1 extends DefaultFacebookListener {
    final TimelineDashboardItemAdapter$FacebookLoginViewHolder holder;

    final TimelineDashboardItemAdapter adapter;

    TimelineDashboardItemAdapter$FacebookLoginViewHolder$1(TimelineDashboardItemAdapter$FacebookLoginViewHolder holder, Context context, LumiApi api, TimelineDashboardItemAdapter adapter) {
        super(context, api);

        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public Analytics$Category getAnalyticsCategory() {
        return Analytics$Category.Timeline;
    }

    /**
     * On either failure the toggle is unchecked and the icon re-enabled so the user can retry. The
     * toggle's enabled state is left unchanged.
     */
    @Override
    public void onFacebookError(FacebookException exception) {
        super.onFacebookError(exception);
        this.holder.toggle.setChecked(false);
        this.holder.loginIcon.setEnabled(true);
    }

    @Override
    public void onTokenSent(Boolean result) {
        super.onTokenSent(result);
        this.holder.toggle.setChecked(true);
        this.holder.toggle.setEnabled(false);
        this.holder.loginIcon.setEnabled(false);
        this.adapter.onFacebookLogin();
    }

    @Override
    public void onConnectError(VolleyError error) {
        super.onConnectError(error);
        this.holder.toggle.setChecked(false);
        this.holder.loginIcon.setEnabled(true);
    }
}
