/*
 * Slides a companion view up from beneath a NestedScrollView inside a CoordinatorLayout as nested
 * vertical scrolls arrive. onLayoutChild places the companion directly below the first
 * NestedScrollView child, then scroll moves both views by the same translationY, clamped between 0
 * (companion hidden) and minus its height (fully visible). When a drag stops part-way, or on a
 * fast upward fling from the scroll view, snap animates to open or closed, records the state and
 * notifies listeners. forceSnap jumps straight to a state on a later message-loop pass, and
 * postUpdateSnapState defers that jump until the next layout of the companion.
 */
package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapViewBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Fraction of the device's maximum fling velocity a fling must exceed to open the companion.
     */
    private static final double SNAP_VELOCITY_THRESHOLD = 0.35D;
    /**
     * One sixth of the parent's height; a drag from closed past this fraction opens on release.
     */
    private static final float SNAP_RATIO_THRESHOLD = 0.16666667F;
    private static final byte CONSUMED_Y = 1;
    /**
     * One-shot action set by postUpdateSnapState, then run and cleared at the end of
     * onLayoutChild.
     */
    private Runnable mOnLayoutChangedCallback = null;
    /**
     * Non-null only while a snap animation runs; its end listener resets it to null.
     */
    ValueAnimator mAnimator = null;
    private static final int TRANSITION_ANIMATION_DURATION_MS = 200;
    /**
     * Updated only when a snap animation ends; forceSnap leaves it unchanged. It picks which
     * release threshold onStopNestedScroll applies.
     */
    SnapViewBehavior.SnapViewState mLastSnapViewState;
    private List<SnapViewBehavior.SnapStateListener> mSnapStateListeners;

    public SnapViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLastSnapViewState = SnapViewBehavior.SnapViewState.CLOSED;
        this.mSnapStateListeners = new ArrayList();
    }

    /**
     * Makes the CoordinatorLayout treat the NestedScrollView as a dependency of the companion
     * view.
     */
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    /**
     * The parent first lays the child out normally, then it is shifted down by the scroll view's
     * top plus height, e.g. top 0 and height 1200 put it at 1200, just off the bottom of the
     * scroll view.
     */
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        NestedScrollView nestedScrollView = findNestedScrollView(parent);
        int scrollViewOffset = nestedScrollView.getTop();
        int scrollViewHeight = nestedScrollView.getMeasuredHeight();
        child.offsetTopAndBottom(scrollViewOffset + scrollViewHeight);
        // Runs after the offset so a deferred forceSnap measures and moves the view from its final
        // position.
        if (this.mOnLayoutChangedCallback != null) {
            this.mOnLayoutChangedCallback.run();
            this.mOnLayoutChangedCallback = null;
        }

        return true;
    }

    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical scrolls are taken.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Three cases. Scrolls on the NestedScrollView move the views only once its content can scroll
     * no further down. Scrolls from another target while the companion is fully visible move them
     * only when that target is at its top, so pulling down there closes it. In any partial
     * position every scroll moves the views.
     */
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        NestedScrollView nestedScrollView = findNestedScrollView(coordinatorLayout);
        if(target instanceof NestedScrollView && target == nestedScrollView) {
            // The content only moves the snap view once it is scrolled to its bottom
            if(!ViewCompat.canScrollVertically(target, 1)) {
                consumed[1] = this.scroll((NestedScrollView)target, child, dy);
            }
        } else if(isSnapViewFullyVisible(child)) {
            if(!ViewCompat.canScrollVertically(target, -1)) {
                consumed[1] = this.scroll(nestedScrollView, child, dy);
            }
        } else {
            consumed[1] = this.scroll(nestedScrollView, child, dy);
        }

        // A finger movement that actually moved the views cancels a running snap so the drag is
        // not fought by the animation.
        if(consumed[1] != 0 && this.mAnimator != null) {
            this.mAnimator.cancel();
        }

    }

    /**
     * velocityY is normalised by the maximum fling velocity, e.g. a max of 8000 px/s needs more
     * than 2800 px/s. Only a positive, fast fling that started on the NestedScrollView opens the
     * companion; other flings keep the default result.
     */
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        boolean handled = super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        float currentSpeed = velocityY / (float)ViewConfiguration.get(coordinatorLayout.getContext()).getScaledMaximumFlingVelocity();
        if((double)currentSpeed > SNAP_VELOCITY_THRESHOLD) {
            NestedScrollView nestedScrollView = findNestedScrollView(coordinatorLayout);
            if(nestedScrollView == target) {
                this.snap(nestedScrollView, child, true);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Nothing happens when the companion is exactly hidden or exactly fully visible; only part-way
     * positions are snapped.
     */
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        boolean expandedState = false;
        boolean shouldDoStateTransition = !isSnapViewCompletelyHidden(child) && !isSnapViewFullyVisible(child);
        if(shouldDoStateTransition) {
            // ratio is the distance moved over the parent's height, capped at 1. With a parent of
            // 1200 and translation -300 the ratio is 0.25: from CLOSED that passes one sixth and
            // opens, while from OPEN it is below five sixths and closes.
            float ratio = Math.min(1.0F, Math.abs(child.getTranslationY()) / coordinatorLayout.getMeasuredHeight());
            if(this.mLastSnapViewState != SnapViewBehavior.SnapViewState.OPEN) {
                if(ratio > SNAP_RATIO_THRESHOLD) {
                    expandedState = true;
                }
            } else if(ratio > 0.8333333F) {
                expandedState = true;
            }

            NestedScrollView nestedScrollView = findNestedScrollView(coordinatorLayout);
            this.snap(nestedScrollView, child, expandedState);
        }

    }

    // Moves both views together, clamped between hidden and fully visible
    final int scroll(NestedScrollView nestedScrollView, View snapView, int dy) {
        float maxHeight = snapView.getMeasuredHeight();
        float previousTranslation = snapView.getTranslationY();
        // Clamped to [-height, 0]. Example with height 600: translation -100 and dy 50 give -150,
        // while dy -200 would give +100 and is clamped to 0.
        float scrollDistance = Math.max(-maxHeight, Math.min(0.0F, previousTranslation - dy));
        nestedScrollView.setTranslationY(scrollDistance);
        snapView.setTranslationY(scrollDistance);
        // Returns how much of dy was used, e.g. -100 to -150 consumes 50; at a clamp edge this is
        // less than dy, or 0.
        return (int)(previousTranslation - scrollDistance);
    }

    public void snap(final NestedScrollView nestedScrollView, final View snapView, final boolean open) {
        // Cancelling an Animator also fires its end callback, so the previous animation still
        // records its own target state and notifies listeners before this one starts.
        if(this.mAnimator != null) {
            this.mAnimator.cancel();
        }

        this.mAnimator = new ValueAnimator();
        this.mAnimator.setDuration(200L);
        this.mAnimator.setInterpolator(new DecelerateInterpolator());
        this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private Integer lastValue = null;

            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                // Animated values are absolute translations; scroll takes deltas, so each frame
                // passes last minus current, with 0 on the first frame. Example: -100 then -300
                // gives dy 200, moving the translation to -300.
                int dy = this.lastValue == null?0:this.lastValue - value;
                this.lastValue = value;
                SnapViewBehavior.this.scroll(nestedScrollView, snapView, dy);
            }
        });
        this.mAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // Resets scroll positions when the animation starts so only the translations
                // change during the slide.
                nestedScrollView.scrollTo(0, nestedScrollView.getHeight());
                snapView.scrollTo(0, 0);
            }

            public void onAnimationEnd(Animator animation) {
                // The state and listeners are updated only after the animation ends, with
                // animating reported as true.
                SnapViewBehavior.this.mLastSnapViewState = open?SnapViewBehavior.SnapViewState.OPEN:SnapViewBehavior.SnapViewState.CLOSED;
                SnapViewBehavior.this.mAnimator = null;
                SnapViewBehavior.this.notifyListeners(open, true);
            }
        });
        // Opening targets minus the full height and closing targets 0, the two clamp limits of
        // scroll.
        if(open) {
            this.mAnimator.setIntValues((int)snapView.getTranslationY(), -snapView.getMeasuredHeight());
        } else {
            this.mAnimator.setIntValues((int)snapView.getTranslationY(), 0);
        }

        this.mAnimator.start();
    }

    /**
     * The move is posted to a Handler built on the calling thread, which therefore needs a Looper;
     * it runs after work already queued there, such as a pending layout.
     */
    public void forceSnap(final NestedScrollView nestedScrollView, final View snapView, final boolean snapState) {
        if(this.mAnimator != null) {
            this.mAnimator.cancel();
            this.mAnimator = null;
        }

        (new Handler()).post(new Runnable() {
            public void run() {
                // Positive dy moves up, so the full height opens and the negative full height closes.
                int displacement = snapState?snapView.getMeasuredHeight():-snapView.getMeasuredHeight();
                // A full-height dy always reaches the clamp limit, whatever the current
                // translation.
                SnapViewBehavior.this.scroll(nestedScrollView, snapView, displacement);
                // Listeners hear animating false here; mLastSnapViewState is not touched.
                SnapViewBehavior.this.notifyListeners(snapState, false);
            }
        });
    }

    /**
     * Replaces any action still waiting; nothing moves until the next onLayoutChild of the
     * companion.
     */
    public void postUpdateSnapState(final NestedScrollView nestedScrollView, final View snapView, final boolean snapState) {
        this.mOnLayoutChangedCallback = new Runnable() {
            public void run() {
                SnapViewBehavior.this.forceSnap(nestedScrollView, snapView, snapState);
            }
        };
    }

    public void addSnapStateListener(SnapViewBehavior.SnapStateListener snapStateListener) {
        this.mSnapStateListeners.add(snapStateListener);
    }

    public boolean removeSnapStateListener(SnapViewBehavior.SnapStateListener snapStateListener) {
        return this.mSnapStateListeners.remove(snapStateListener);
    }

    public void removeAllSnapStateListeners() {
        this.mSnapStateListeners.clear();
    }

    /**
     * Listeners are called in the order they were added.
     */
    final void notifyListeners(boolean expanded, boolean animating) {
        Iterator iterator = this.mSnapStateListeners.iterator();

        while(iterator.hasNext()) {
            SnapViewBehavior.SnapStateListener snapStateListener = (SnapViewBehavior.SnapStateListener)iterator.next();
            snapStateListener.onSnapStateChanged(expanded, animating);
        }

    }

    /**
     * Hidden means a translation of exactly 0, one clamp limit of scroll.
     */
    private static boolean isSnapViewCompletelyHidden(View taggedView) {
        return taggedView.getTranslationY() == 0.0F;
    }

    /**
     * An exact comparison, which holds because scroll and snap end exactly on minus the measured
     * height.
     */
    public static boolean isSnapViewFullyVisible(View taggedView) {
        return taggedView.getTranslationY() == -taggedView.getMeasuredHeight();
    }

    /**
     * Takes the first direct NestedScrollView child; with none, every callback that looks it up
     * throws IllegalStateException.
     */
    private static NestedScrollView findNestedScrollView(CoordinatorLayout parent) {
        for(int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if(child instanceof NestedScrollView) {
                return (NestedScrollView)child;
            }
        }

        throw new IllegalStateException();
    }

    enum SnapViewState {
        OPEN,
        CLOSED
    }

    /**
     * expanded is the target state; animating is true when reported from a finished snap animation
     * and false from forceSnap.
     */
    public interface SnapStateListener {
        void onSnapStateChanged(boolean expanded, boolean animating);
    }
}
