package done.lumi.timeline;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthToken;

import done.lumi.api.LumiApi;
import done.lumi.twitter.DefaultTwitterLoginListener;
import done.lumi.twitter.TwitterLoginView;

/**
 * Twitter login listener for the row; it notifies the adapter and checks the toggle.
 */
class TimelineDashboardItemAdapter$TwitterLoginViewHolder$1 extends DefaultTwitterLoginListener {
    final TimelineDashboardItemAdapter$TwitterLoginViewHolder holder;

    final TimelineDashboardItemAdapter adapter;

    TimelineDashboardItemAdapter$TwitterLoginViewHolder$1(TimelineDashboardItemAdapter$TwitterLoginViewHolder holder, Context context, LumiApi api, TwitterLoginView loginView, TimelineDashboardItemAdapter adapter) {
        super(context, api, loginView);

        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    protected void onConnected(TwitterAuthToken token, boolean new_user) {
        super.onConnected(token, new_user);
        this.adapter.onTwitterLogin();
        this.holder.toggle.setChecked(true);
    }
}
