/*
 * Shows a bar after a swipe that offers to share a liked brick or undo a skip, then fades itself
 * out. show() sets the title, button text, colour and click handler for the action, makes the bar
 * fully visible and schedules a fade after a delay. A button click logs an analytics event, starts
 * an immediate fade and runs the share or undo callback. All fades share one animator field, and
 * cancelAnimation() detaches its listeners before cancelling so an old fade cannot hide a newer
 * bar.
 */
package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.swipe.SwipeContainerActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.data.Brick;
import done.lumi.sharing.Sharing;
import done.lumi.utils.Views;

import java.util.concurrent.TimeUnit;

public class UndoView extends FrameLayout {

  /**
   * The bar stays fully opaque for this long, then fades out over 100 ms, so it is gone at about
   * 4100 ms.
   */
  private static final long AUTO_HIDE_DELAY_MS = TimeUnit.SECONDS.toMillis(4);

  private TextView titleView;
  private TextView actionView;
  /**
   * Holds the one running fade, or null; it is replaced only after cancelAnimation() so two fades
   * never run at once.
   */
  private ValueAnimator animator;

  public enum Action {
    LIKE,
    SKIP
  }

  public UndoView(Context context) {
    super(context);
    init();
  }

  public UndoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public UndoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Every constructor calls this; inflating with this as the root attaches the layout so both text
   * views can be found.
   */
  private void init() {
    View root = inflate(getContext(), R.layout.swipe_undo_bar, this);
    titleView = Views.findById(root, R.id.banner_title);
    actionView = Views.findById(root, R.id.banner_undo_share);
  }

  public void show(Action action, SwipeableItem item, SwipeContainerActivity activity) {

    Tracker tracker = LumiApplication.getInstance().getTracker();
    final Brick brick = SwipeableItem.brickOf(item);
    // Without a brick nothing is changed, so the bar keeps whatever state and pending fade it
    // already had.
    if (brick == null) {
      Log.w("UndoView", "Attempted to show the undo but there's no brick to undo.");
      return;
    }

    titleView.setTextColor(getResources().getColor(R.color.undobar_title_text_light));

    actionView.setVisibility(View.GONE);
    switch (action) {
      case LIKE:
        titleView.setText(R.string.swipe_action_liked);

        actionView.setText(R.string.swipe_action_share_after_like);
        actionView.setVisibility(View.VISIBLE);
        actionView.setTextColor(getResources().getColor(R.color.undobar_action_text_share));
        // The handler captures this call's tracker, activity and brick; a later show() replaces
        // it.
        actionView.setOnClickListener(v -> onLikeClicked(tracker, activity, brick, v));
        break;
      case SKIP:
        titleView.setText(R.string.swipe_action_skipped);

        actionView.setText(R.string.swipe_action_undo);
        actionView.setVisibility(View.VISIBLE);
        actionView.setTextColor(getResources().getColor(R.color.undobar_action_text_undo));
        actionView.setOnClickListener(v -> onSkipClicked(tracker, activity, v));
        break;
    }

    // Cancelling first stops a fade left from an earlier show() from hiding the bar that is about
    // to be shown.
    cancelAnimation();
    showUndo();
  }

  final void onLikeClicked(Tracker tracker, final SwipeContainerActivity activity, final Brick brick, View v) {
    Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Undo, "undo like", 1L).send();
    runAfterUndo(() -> UndoView.shareBrick(activity, brick));
  }

  static void shareBrick(final SwipeContainerActivity activity, final Brick brick) {
    Sharing.shareBrick(activity, brick, "undo bar");
  }

  private void onSkipClicked(Tracker tracker, final SwipeContainerActivity activity, View v) {
    Analytics.eventTracker(tracker, Analytics.Category.Reader, Analytics.Action.Undo, "undo skip", Long.valueOf(1L)).send();
    runAfterUndo(activity::undoSkip);
  }

  /**
   * True fades the bar out at once over 100 ms; false hides it instantly with no fade.
   */
  public void setUndoShown(boolean isLiked) {
    cancelAnimation();

    if (isLiked) {
      startHideAnimation(0);
    } else {
      setVisibility(View.GONE);
    }
  }

  public boolean isVisible() {
    return getVisibility() == View.VISIBLE;
  }

  private void showUndo() {
    // A finished or cancelled fade can leave alpha at 0, so it is reset here or the bar would be
    // visible but transparent.
    setAlpha(1.0f);
    setVisibility(View.VISIBLE);

    startHideAnimation(AUTO_HIDE_DELAY_MS);
  }

  private void startHideAnimation(long delay) {
    animator = createFadeAnimator(true);
    animator.setStartDelay(delay);

    animator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationStart(Animator animation) {
        // With a start delay, this fires only once the delay has passed.
        setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Clears the field so a later cancelAnimation() has nothing stale to cancel.
        cancelAnimation();
        setVisibility(View.GONE);
      }
    });
    animator.start();
  }

  /**
   * Callers in this class pass only true; the fade runs 100 ms and speeds up towards its end.
   */
  private ObjectAnimator createFadeAnimator(final boolean isHiding) {
    float startAlpha = isHiding ? 1.0f : 0.0f;
    float endAlpha = isHiding ? 0.0f : 1.0f;

    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", startAlpha, endAlpha);
    animator.setDuration(100);
    animator.setInterpolator(new AccelerateInterpolator());
    return animator;
  }

  final void cancelAnimation() {

    if (animator != null) {
      // Listeners are removed before cancel() because cancelling fires onAnimationEnd, which would
      // hide the bar and call back into this method.
      animator.removeAllListeners();
      animator.cancel();
      animator = null;
    }
  }

  /**
   * Unlike startHideAnimation there is no delay, and the runnable runs right away while the fade
   * is still playing.
   */
  private void runAfterUndo(Runnable r) {
    cancelAnimation();
    animator = createFadeAnimator(true);
    animator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        cancelAnimation();
        setVisibility(View.GONE);
      }
    });
    animator.start();

    r.run();
  }
}
