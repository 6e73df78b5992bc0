package done.lumi.timeline;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.R;

import java.util.Date;

/**
 * Controller listener that fills in the three stats views of its holder.
 */
class TimelineDashboardItemAdapter$ProfileStatsViewHolder$1 extends InterestController$Listener {
    final TimelineDashboardItemAdapter$ProfileStatsViewHolder holder;

    final Activity activity;

    TimelineDashboardItemAdapter$ProfileStatsViewHolder$1(TimelineDashboardItemAdapter$ProfileStatsViewHolder holder, Activity activity) {
        this.holder = holder;

        this.activity = activity;
    }

    @Override
    public void onProfileLoaded(Date since, int count, int duration) {
        this.holder.dateView.setText(TimelineDashboardItemAdapter$ProfileStatsViewHolder.monthFormat.format(since));
        String str = this.activity.getResources().getQuantityString(R.plurals.timeline_dashboard_stats_count, count, new Object[]{count});
        this.holder.countView.setText(str);
        this.holder.durationView.setText(TimelineDashboardItemAdapter.formatDuration(this.activity, duration, this.activity.getString(R.string.duration_seconds, new Object[]{0})));
    }

    @Override
    public void onUserLoadFailed(VolleyError error) {
        Toast.makeText(this.activity, R.string.errorLoadFailed, 0).show();
        this.holder.dateView.setText(R.string.emDash);
        this.holder.countView.setText(R.string.emDash);
        this.holder.durationView.setText(R.string.emDash);
    }
}
