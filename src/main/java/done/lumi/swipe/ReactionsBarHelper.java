/*
 * Fills a reactions bar for one brick with either a followed user who liked it or, failing that, a
 * Twitter reaction from a non-stranger, plus a count of the others. If the brick's likes or
 * reactions are still null at construction, a BrickObserver registered on the brick calls refresh
 * on each notification until onDestroy removes it; otherwise refresh runs once immediately.
 * Content is filled only on large layouts. A layout listener on the count view hides that view
 * whenever its text wraps past one line.
 */
package done.lumi.swipe;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.User;
import done.lumi.api.data.User.Source;
import done.lumi.layout.AvatarImageView;
import done.lumi.layout.LayoutUtils;
import done.lumi.utils.AvatarImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ReactionsBarHelper {
	private Activity mActivity;
	private final View bar;
	private final View divider;
	private final AvatarImageView avatar;
	private final TextView nameView;
	private final TextView countView;
	private final TextView labelView;
	private final SwipeableFragment.SwipeableFragmentAdapter adapter;
	/**
	 * Package-visible so BrickObserver can read the current brick through its owner.
	 */
	Brick brick;
	/**
	 * Stays null when the brick's data was already present at construction; onDestroy relies on
	 * that null check.
	 */
	private ReactionsBarHelper.BrickObserver observer;
	private LumiApi api;

	public ReactionsBarHelper(final Activity activity, LumiApi api, View bar, SwipeableFragment.SwipeableFragmentAdapter adapter, Brick brick) {
		this.mActivity = activity;
		this.api = api;
		this.brick = brick;
		this.adapter = adapter;
		this.bar = bar;
		this.divider = bar.findViewById(R.id.divider_brick_reaction);
		this.avatar = (AvatarImageView) bar.findViewById(R.id.avatar_brick_reaction);
		this.nameView = (TextView) bar.findViewById(R.id.name_brick_reaction);
		this.countView = (TextView) bar.findViewById(R.id.like_count_brick_reaction);
		this.labelView = (TextView) bar.findViewById(R.id.like_label_brick_reaction);
		// The divider stays hidden until one of the show methods fills the bar.
		this.divider.setVisibility(View.GONE);
		// Runs on every relayout of the count view, so text that wraps after a setText is hidden
		// on the following layout pass.
		this.countView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ReactionsBarHelper.this.handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			}
		});
		// Wait for the brick to load its reactions and likes before filling the bar
		if (this.brick.getReactions() == null || this.brick.getLikes() == null) {
			// The same helper is passed as both owner and helper, so the refresh runs on this
			// instance with its own brick.
			this.observer = new ReactionsBarHelper.BrickObserver(this, this);
			this.brick.addObserver(this.observer);
		} else {
			this.refresh(this.brick);
		}

	}

	final void handleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		this.hideIfWrapped((TextView) v);
	}

	/**
	 * Without this the brick keeps this helper registered and keeps calling refresh on it after
	 * the screen is gone.
	 */
	public void onDestroy() {
		if (this.observer != null) {
			this.brick.deleteObserver(this.observer);
		}

	}

	/**
	 * The friend path wins over the Twitter path; if neither applies, or the layout is not large,
	 * the bar's views are left exactly as they were.
	 */
	final void refresh(Brick brick) {
		if (LayoutUtils.isLargeLayout(this.mActivity)) {
			if (this.hasFriendUser(brick)) {
				this.showFriendAvatar(brick);
			} else if (this.hasExternalTwitterReaction(brick)) {
				this.showTwitterReaction(brick);
			}
		}

	}

	/**
	 * Returns true as soon as any liking user has following set; null or empty likes give false.
	 */
	private boolean hasFriendUser(Brick brick) {
		if (brick.getLikes() != null && !brick.getLikes().isEmpty()) {
			Iterator iterator = brick.getLikes().iterator();

			while (iterator.hasNext()) {
				User user = (User) iterator.next();
				if (user.following) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Matches only reactions whose user came from external Twitter and is not marked stranger; a
	 * null list gives false.
	 */
	private boolean hasExternalTwitterReaction(Brick brick) {
		List list = brick.getReactions();
		if (list != null) {
			Iterator iterator = list.iterator();

			while (iterator.hasNext()) {
				Reaction reaction = (Reaction) iterator.next();
				if (reaction.user.source == User.Source.REACTION_EXTERNAL_TWITTER && !reaction.user.stranger) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Called only after hasFriendUser succeeded, so likes is non-empty and the loop always
	 * replaces the first-like default with the first followed user.
	 */
	private void showFriendAvatar(Brick brick) {
		List likes = brick.getLikes();
		User selectedUser = (User) likes.get(0);
		Iterator iterator = likes.iterator();

		while (iterator.hasNext()) {
			User user = (User) iterator.next();
			if (user.following) {
				selectedUser = user;
				break;
			}
		}

		// Every other like counts as an "other", e.g. 4 likes give 3 others and 1 like gives 0.
		int others = likes.size() - 1;
		this.bar.setVisibility(View.VISIBLE);
		this.divider.setVisibility(View.VISIBLE);
		// Only the friend path makes the bar clickable, opening the likes panel through the
		// adapter.
		this.bar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ReactionsBarHelper.this.onBarClick(view);
			}
		});
		AvatarImageLoader.loadAvatarForUser(this.avatar, selectedUser, api);
		this.nameView.setText(selectedUser.name);
		this.countView.setVisibility(View.VISIBLE);
		this.labelView.setText(R.string.others);
		Resources res = this.mActivity.getResources();
		// Zero others shows an empty count instead of a "0" phrase; otherwise the quantity string
		// is chosen and formatted with the same number and parsed as HTML.
		CharSequence text = others == 0 ? "" : Html.fromHtml(res.getQuantityString(R.plurals.likes_count, others, others));
		this.countView.setText(text);
	}

	final void onBarClick(View v) {
		this.adapter.showLikesPanel();
	}

	/**
	 * Only ever hides; the show methods set the count view visible again before writing new text.
	 */
	private void hideIfWrapped(TextView v) {
		if (v.getLineCount() > 1) {
			v.setVisibility(View.GONE);
		}

	}

	/**
	 * count tallies all reactions of any source. The pick is the first Twitter reaction whose user
	 * is not a stranger: a stranger resets reaction to null, so a later Twitter reaction can still
	 * be chosen.
	 */
	private void showTwitterReaction(Brick brick) {
		List reactions = brick.getReactions();
		if (reactions != null) {
			this.bar.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.VISIBLE);
			int count = 0;
			Reaction reaction = null;
			Iterator iterator = reactions.iterator();

			while (iterator.hasNext()) {
				Reaction r = (Reaction) iterator.next();
				++count;
				if (reaction == null && r.user.source == User.Source.REACTION_EXTERNAL_TWITTER) {
					reaction = r;
					if (r.user.stranger) {
						reaction = null;
					}
				}
			}

			if (reaction != null) {
				AvatarImageLoader.loadAvatarForUser(this.avatar, reaction.user, api);
				this.nameView.setText(reaction.user.name);
				this.countView.setVisibility(View.VISIBLE);
				this.labelView.setText(R.string.via_twitter);
			}

			// The count may already be hidden by hideIfWrapped.
			if (this.countView.getVisibility() == View.VISIBLE) {
				// The shown reaction is not counted among the others
				--count;
				// Example: 3 reactions, one of them the shown Twitter reaction, leave count at 2
				// after the decrement; a single reaction leaves 0 and an empty text.
				Resources res = this.mActivity.getResources();
				CharSequence text = count == 0 ? "" : Html.fromHtml(res.getQuantityString(R.plurals.likes_count, count, count));
				this.countView.setText(text);
			}
		}

	}

	/**
	 * Ignores the Observable and argument and re-reads the owner's brick, so every brick
	 * notification re-runs refresh until the observer is deleted.
	 */
	static class BrickObserver implements Observer {
		final ReactionsBarHelper owner;
		private ReactionsBarHelper helper;

		public BrickObserver(ReactionsBarHelper owner, ReactionsBarHelper helper) {
			this.owner = owner;
			this.helper = helper;
		}

		@Override
		public void update(Observable o, Object arg) {
			this.helper.refresh(this.owner.brick);
		}
	}
}
