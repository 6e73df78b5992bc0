package done.lumi.timeline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.R;
import done.lumi.utils.TypefaceUtils;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Row with the start date, item count and total listening duration. The values arrive through a
 * controller listener, not through bind.
 */
class TimelineDashboardItemAdapter$ProfileStatsViewHolder extends RecyclingViewHolder
{
  /**
   * Shared by all holders. The pattern and locale are fixed at class load, so a later locale
   * change does not affect it. SimpleDateFormat is not thread safe.
   */
  static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
  private final TextView captionTwoView;
  private final TextView captionView;
  /**
   * Package-private so the listener class can write to these views.
   */
  final TextView countView;
  final TextView dateView;
  final TextView durationView;
  private final TextView titleView;

  public static View inflate(LayoutInflater inflater, ViewGroup parent)
  {
    return inflater.inflate(R.layout.item_profile_stats, parent, false);
  }

  public TimelineDashboardItemAdapter$ProfileStatsViewHolder(View view, Activity activity, InterestController controller)
  {
    super(view, activity);
    this.titleView = ((TextView)Views.findViewById(view, R.id.dateCaption));
    this.dateView = ((TextView)Views.findViewById(view, R.id.date));
    this.captionView = ((TextView)Views.findViewById(view, R.id.countCaption));
    this.countView = ((TextView)Views.findViewById(view, R.id.count));
    this.captionTwoView = ((TextView)Views.findViewById(view, R.id.durationCaption));
    this.durationView = ((TextView)Views.findViewById(view, R.id.duration));
    applyTypeface();
    // Every holder created adds its own listener and starts a load. The listener is added before
    // the load so a result delivered at once is not missed.
    controller.addListener(new TimelineDashboardItemAdapter$ProfileStatsViewHolder$1(this, activity));
    controller.loadUserInterests();
  }

  private void applyTypeface()
  {
    TypefaceUtils.applyTypeface(this.titleView, TypefaceUtils.sourceSansRegularFont);
    TypefaceUtils.applyTypeface(this.dateView, TypefaceUtils.sourceSansRegularFont);
    TypefaceUtils.applyTypeface(this.captionView, TypefaceUtils.sourceSansRegularFont);
    TypefaceUtils.applyTypeface(this.countView, TypefaceUtils.sourceSansRegularFont);
    TypefaceUtils.applyTypeface(this.captionTwoView, TypefaceUtils.sourceSansRegularFont);
    TypefaceUtils.applyTypeface(this.durationView, TypefaceUtils.sourceSansRegularFont);
  }

  @Override
  public void bind(Object item)
  {
    refresh((Void)item);
  }

  /**
   * Nothing to bind; the listener updates the views.
   */
  public void refresh(Void item)
  {
  }
}
