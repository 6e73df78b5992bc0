/*
 * Fills a GridLayout with one tappable cell for each sharing app and shares the brick to the
 * tapped app. The brick and the analytics category and action come in through the constructor;
 * bind rebuilds the cells for each list of apps, and a tap both shares and records the share.
 */
package done.lumi.view.viewholder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.layout.LayoutUtils;
import done.lumi.sharing.ShareApps;
import done.lumi.sharing.Sharing;

import java.util.List;

/**
 * Grid of the apps that can share the brick, each shown with its icon and name. A tap shares the
 * brick to that app and tracks the share under the category and action given.
 */
public class AppsListViewHolder extends RecyclingViewHolder<List<ResolveInfo>> {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_app_list, parent, false);
    }

    private final GridLayout grid;
    private final Brick brick;
    private final Analytics.Category category;
    private final Analytics.Action action;

    public AppsListViewHolder(View view, Activity activity, Brick brick, Analytics.Category category,
            Analytics.Action action) {
        super(view, activity);
        // The inflated root is itself the grid.
        this.grid = (GridLayout) view;
        this.brick = brick;
        this.category = category;
        this.action = action;
    }

    @Override
    public void bind(List<ResolveInfo> apps) {
        // A recycled holder still has the previous list's cells, so they are cleared before adding
        // new ones.
        grid.removeAllViews();
        PackageManager packageManager = getActivity().getPackageManager();
        // Icons are drawn 48 dp square, converted to pixels for this screen.
        int iconSize = (int) LayoutUtils.dipToPx(getActivity(), 48);

        for (final ResolveInfo app : apps) {
            TextView cell = new TextView(getActivity());
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setMaxLines(2);
            cell.setText(app.loadLabel(packageManager));
            Drawable icon = app.loadIcon(packageManager);
            // Bounds must be set here, because setCompoundDrawables uses the drawable's own bounds
            // to size it.
            icon.setBounds(0, 0, iconSize, iconSize);
            cell.setCompoundDrawables(null, icon, null, null);
            cell.setOnClickListener(v -> onAppClick(app));

            // Equal column weights spread the cells over the width of the grid.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // A width of 0 lets the column weight of 1 decide the width, so every column gets an
            // equal share.
            params.width = 0;
            grid.addView(cell, params);
        }
    }

    private void onAppClick(ResolveInfo app) {
        ShareApps.shareToApp(getActivity(), brick, app.activityInfo);
        // The share is recorded with the target app's package name.
        Sharing.trackShare(category, action, app.activityInfo.packageName, brick);
    }
}
