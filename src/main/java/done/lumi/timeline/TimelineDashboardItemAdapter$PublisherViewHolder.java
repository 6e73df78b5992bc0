package done.lumi.timeline;

import android.app.Activity;
import android.view.View;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Site;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.publisher.SiteHolder;
import done.lumi.utils.AsyncImageLoader;

/**
 * Recommendation row for a publisher site; the check state is SiteHolder.selected.
 */
class TimelineDashboardItemAdapter$PublisherViewHolder extends TimelineDashboardItemAdapter$RecommendationSourceViewHolder<SiteHolder> {
    public TimelineDashboardItemAdapter$PublisherViewHolder(View view, Activity activity,
                                                            InterestController interestController, ImageManager imageManager, boolean openOnClick) {
        super(view, activity, interestController, imageManager, openOnClick);
        applyTypeface();
    }

    @Override
    public void bind(SiteHolder item) {
        bindSite(item);
    }

    /**
     * Listeners are set again on every bind so they capture the current item of a recycled holder.
     * With no logo URL the image view is left as it was.
     */
    public void bindSite(final SiteHolder item) {
        final Site site = item.site;
        String logoUrl = LumiApi.getSiteLogoUrl(site);
        if (logoUrl != null) {
            AsyncImageLoader.load(imageView, logoUrl, imageManager, android.R.color.transparent);
        }
        titleView.setText(site.getDisplayName());
        toggle.setChecked(item.selected);
        // The accent color comes from the display name's hash, so the same name always gets the
        // same color.
        applyAccentColor(site.getDisplayName().hashCode());
        // With openOnClick the row opens the site and only the toggle changes the follow state;
        // otherwise both change it.
        if (openOnClick) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDetailClick(site, view);
                }
            });
        } else {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckClick(item, view);
                }
            });
        }
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToggleClick(item, view);
            }
        });
        // An empty result, from a duration under one second, zero or negative, clears both
        // subtitle and detail.
        final String duration = TimelineDashboardItemAdapter.formatDuration(getActivity(), site.getDuration(), "");
        if (!duration.isEmpty()) {
            this.subtitleView.setText(R.string.listeningSuggestion);
            this.detailView.setText(duration);
        } else {
            this.subtitleView.setText("");
            this.detailView.setText("");
        }
    }

    private void onDetailClick(Site site, View view) {
        openSite(site);
    }

    final void onCheckClick(SiteHolder item, View view) {
        toggleSubscription(item);
    }

    private void onToggleClick(SiteHolder item, View view) {
        toggleSubscription(item);
    }

    /**
     * Flips the selected flag stored in the list item, so later binds show it, then updates the
     * toggle and calls follow or unfollow to match.
     */
    private void toggleSubscription(SiteHolder item) {
        final Site site = item.site;
        item.selected = !item.selected;
        toggle.setChecked(item.selected);
        if (item.selected) {
            interestController.followSite(site);
        } else {
            interestController.unfollowSite(site);
        }
    }

    private void openSite(Site site) {
        SiteActivity.start(getActivity(), site);
    }
}
