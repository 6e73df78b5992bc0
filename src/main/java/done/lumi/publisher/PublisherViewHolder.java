/*
 * Binds one site row: logo, display name, URL and a toggle showing the holder's selected flag.
 * Tapping the toggle flips the flag, updates the button and asks the controller to enable or
 * disable the site. The dashboard subclass hides the toggle.
 */
package done.lumi.publisher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.layout.AsyncRoundedImageView;
import done.lumi.utils.AsyncImageLoader;
import done.lumi.utils.Views;
import done.lumi.view.viewholder.RecyclingViewHolder;

public class PublisherViewHolder extends RecyclingViewHolder {
    private final AsyncRoundedImageView avatarView;
    private final TextView nameView;
    private final TextView subtitleView;
    protected final ToggleButton toggle;
    private final PublisherController controller;

    @Override
    public void bind(Object item) {
        // Items given to this holder must be SiteHolder instances, or the cast throws.
        bindSite((SiteHolder) item);
    }

    public static View inflateItem(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_publisher, parent, false);
    }

    public PublisherViewHolder(View itemView, Activity activity, ImageManager imageManager, PublisherController controller) {
        super(itemView, activity, imageManager);

        avatarView = Views.findViewById(itemView, R.id.avatar);
        nameView = Views.findViewById(itemView, R.id.name);
        subtitleView = Views.findViewById(itemView, R.id.subtitle);
        toggle = Views.findViewById(itemView, R.id.toggle);

        this.controller = controller;
    }

    public void bindSite(SiteHolder holder) {
        // The drawable resource is handed to the image loader along with the site's logo URL.
        AsyncImageLoader.load(avatarView, LumiApi.getSiteLogoUrl(holder.site), getImageManager(), R.drawable.logo24dp);
        nameView.setText(holder.site.getDisplayName());
        subtitleView.setText(holder.site.getUrl());
        toggle.setChecked(holder.selected);
        // The listener is rebound on each bind and captures the current holder, so a recycled row
        // acts on the site it now shows.
        toggle.setOnClickListener(v -> onToggleClick(holder, v));
    }

    private void onToggleClick(SiteHolder holder, View view) {
        // The flag lives in the SiteHolder, not the view, so a row rebound after scrolling shows
        // the same state. setChecked keeps the button matching the flag before the controller is
        // told.
        holder.selected = !holder.selected;
        toggle.setChecked(holder.selected);

        if (holder.selected) {
            controller.enableSite(holder.site);
        } else {
            controller.disableSite(holder.site);
        }
    }
}
