/*
 * Hosts a stack of adapter-bound card views, an overlay view and a fallback view, and turns
 * horizontal drags into card translation, tilt, overlay feedback and animated swipes. Touch events
 * pass from onInterceptTouchEvent and onTouchEvent through startDrag and handleDrag into
 * updateSwipeProgress. On release, finishSwipe picks a direction and animateTo starts an
 * ObjectAnimator whose HorizontalScrollAnimationListener feeds every frame back into
 * updateSwipeProgress and, at the end, calls resetPosition to move to the next card. The shared
 * mScrollState moves between idle, dragging and settling and is reported to an optional listener.
 * updateStack and refreshStack need a window token and are replayed in onAttachedToWindow when
 * called without one; setAdapter must run before touch, detach or state saving, because those
 * paths call the adapter without a null check.
 */
package done.lumi.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import done.lumi.R;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.LumiPreferences;
import done.lumi.utils.Resources;
import done.lumi.utils.Views;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * ViewPager-like container.
 *
 * This view renders the top N (4) views and manages swipe animations while dragging
 * and after ACTION_UP.
 */
public class StackView<T> extends FrameLayout {

    // Interpolator used to animate the scroll to the new page on touch.
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    // Touch coordinates
    private float lastX, lastY;
    /**
     * X of the last ACTION_DOWN. The release distance passed to finishSwipe and the start point
     * chosen in startDrag are measured from it, while lastX moves with every handled move.
     */
    private float downX; // OnDown

    // Scroll state
    private boolean mIsBeingDragged;
    /**
     * Set when a gesture is judged vertical or is left to a scrollable child.
     * onInterceptTouchEvent then declines every event until the next ACTION_DOWN, and
     * resetTouchState clears it.
     */
    private boolean isUnableToDrag;
    /**
     * Changed only through applyScrollState, so the listener sees each transition.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    // Scroll states
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    /**
     * Settling means scrollAnimator is running. Both touch handlers ignore events in this state,
     * except a down in onInterceptTouchEvent, which cancels the animation and resumes dragging
     * from where the card is.
     */
    private static final int SCROLL_STATE_SETTLING = 2;

    // Used for swipe animations
    ObjectAnimator scrollAnimator;
    /**
     * Held so onDetachedFromWindow can cancel a running fadeOutTop; the fade's end callback sets
     * it back to null.
     */
    ViewPropertyAnimator fadeAnimator;
    /**
     * Direction the overlay was last styled for. The overlay colour and icon are reloaded only
     * when the sign of the translation flips, not on every frame; it starts null, so the first
     * move always styles the overlay.
     */
    private StackView.Direction lastDirection;

    /**
     * Written by applyScrollState on every call, so setScrollState clears it to null. The
     * page-change listener receives it, and the animation end listener treats non-null as "advance
     * to the next card" and null as "snap back".
     */
    StackView.Direction scrollDirection; // state can be idle/settling but that doesn't tell if
                                         // the user last flung left or right.

    private boolean pendingUpdate      = false;
    /**
     * Both flags record that updateStack or refreshStack ran without a window token.
     * onAttachedToWindow replays them, update first, then clears them.
     */
    private boolean pendingRefresh     = false;

    /**
     * Supplies and binds the card views; this view only reads the top card (first view) and the
     * card below it (second view) and never creates card views itself.
     */
    StackViewAdapter<T> adapter;
    private OnPageChangeListener<T> pageChangeListener;
    private OnScrollStateChangeListener scrollStateListener;

    // view that is used when the adapter has no more elements.
    View fallbackView;

    // overlay drawn on top of the card while it is being swiped.
    private ImageView overlayImage;
    /**
     * Inflated once in init and kept as a child. While swiping it follows the top card's
     * translation and rotation, and at rest it is GONE.
     */
    private View overlayView;
    /**
     * Intrinsic icon width plus the image's horizontal padding, cached whenever the overlay is
     * restyled. It is used to centre the icon in the part of the screen the card has uncovered.
     */
    private float overlayWidth;

    // Touch velocities and distances for swipe detection
    private int touchSlop;
    /**
     * Pixels per second. A release counts as a fling only above this speed and only when it has
     * also travelled beyond minFlingDistance.
     */
    private int minFlingVelocity;
    private int minFlingDistance;
    private int maxFlingVelocity;
    /**
     * Upper bound for edgeWidth, the strip at each side in which a drag toward the middle is never
     * handed to a scrollable child.
     */
    private int maxEdgeWidth;

    /**
     * Set in onMeasure to min(width / 10, maxEdgeWidth). For example, a 1080 px width with a 48 px
     * cap gives min(108, 48) = 48.
     */
    private int edgeWidth;

    AnimatorSet animatorSet;

    /**
     * Scales the overlay alpha in updateSwipeProgress. OverlayFadeMultiplierListener sets it for
     * the length of an animation and restores 1 afterwards.
     */
    float overlayFadeMultiplier = 1.0f;
    /**
     * Pointer whose coordinates drive the drag. It is INVALID_POINTER outside a gesture, and
     * onTouchEvent drops events while it is invalid.
     */
    private int mActivePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    /**
     * Obtained lazily by either touch handler and recycled in resetTouchState.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Reused for every colour filter, so each frame allocates only the matrices and the filter.
     * setLayerPaint applies it to the card's layer.
     */
    private final Paint colorPaint = new Paint();

    /**
     * Both constructors end in init; the adapter still has to be supplied through setAdapter.
     */
    public StackView(Context context) {
        super(context);
        init();
    }

    public StackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Enables drawing and focus, reads the touch thresholds (dp values converted through
     * LayoutUtils), and adds the overlay as a child so reorderChildren can later move it to the
     * front.
     */
    private void init() {
        // ViewGroups skip onDraw by default; clearing the flag keeps this container drawing.
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);

        final Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = (int) LayoutUtils.dpToPx(getContext(), 400);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingDistance = (int) LayoutUtils.dpToPx(getContext(), 25);
        maxEdgeWidth = (int) LayoutUtils.dpToPx(getContext(), 16);

        // Must run before addView, because inflateOverlay is what assigns overlayView.
        inflateOverlay(context, this);
        addView(overlayView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the calls that were deferred while no window token existed, updating the stack
        // before refreshing it.
        if(pendingUpdate) {
            updateStack();
            pendingUpdate = false;
        }

        if(pendingRefresh) {
            refreshStack();
            pendingRefresh = false;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            // The cancelled listener skips its reset, so put the card back and go idle here.
            if (adapter.hasFirstView()) {
                updateSwipeProgress(0, 0);
            }
            setScrollState(SCROLL_STATE_IDLE);
        }

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }

        // Runs after all animations are stopped. The adapter also receives onStop from
        // updateVisibility during each refresh.
        adapter.onStop();

        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the adapter state is added to the saved state. Scroll and drag state are not kept,
        // so a restored view starts from rest.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.adapterState = adapter.saveState();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SavedState goes straight to the superclass, and the adapter is
        // left untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        // classLoader is filled only when the state was read back from a Parcel; a SavedState kept
        // in memory passes null here.
        adapter.restoreState(ss.adapterState, ss.classLoader);
        updateStack();
        if(adapter.hasFirstView() && pageChangeListener != null ) {
            // After the restored stack is built, the current top item is reported with a 50 ms
            // delay, with no direction and no old item.
            postDelayed(this::notifyCurrentPage, 50);
        }
    }

    /**
     * Reports the top item as newly shown, with both direction and old item null. Callers must
     * check that pageChangeListener is set.
     */
    final void notifyCurrentPage() {
        pageChangeListener.onPageChanged(null, null, adapter.getFirstItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers (0 as the minimum), derives edgeWidth, then forces
        // every visible child to exactly the padded area, so cards, overlay and fallback overlap.
        // For example, 1080 px wide with 16 px padding on each side gives children 1048 px.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        final int measuredWidth = getMeasuredWidth();
        edgeWidth = Math.min(measuredWidth / 10, maxEdgeWidth);

        // Children are just made to fill our space.
        int childWidthSize = measuredWidth - getPaddingLeft() - getPaddingRight();
        int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            // GONE children are skipped; a child that becomes visible later is measured on the
            // next layout pass.
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports horizontal scrollability in both directions whatever the state, so a parent that
        // probes its children with this check treats the stack as scrollable.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        // With no top card, no bound item or swipes blocked, nothing is intercepted, and the
        // touches reach the children.
        if(!adapter.hasFirstView() || adapter.getFirstItem() == null || adapter.getSwipeType() == SwipeType.BLOCKED ) {
            return false;
        }

        final int action = ev.getActionMasked();

        // Always take care of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            resetTouchState();
            return false;
        }

        // Do not intercept touches while settling
        if (mScrollState == SCROLL_STATE_SETTLING && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // OnEventDown / move etc event bubbles too
        if (mIsBeingDragged) {
            // Once this method returns true, the framework sends the rest of the gesture to
            // onTouchEvent. A dragging state is therefore not expected here, and the
            // AssertionError makes a violation fail immediately.
            throw new AssertionError();
        }

        // Once a gesture was rejected, ignore it until the next down event.
        if (action != MotionEvent.ACTION_DOWN && isUnableToDrag) {
            return false;
        }

        switch (action) {

            case MotionEvent.ACTION_MOVE: {

                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough from his original down touch.
                 */
                final int pointerId = mActivePointerId;
                if (pointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // content.
                    break;
                }

                // Before a drag starts, lastX and lastY are set only on the down or when the
                // active pointer changes, so dx and yDiff measure movement from that point.
                final int pointerIndex = ev.findPointerIndex(pointerId);
                final float x = ev.getX(pointerIndex);
                final float dx = x - lastX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getY(pointerIndex);
                final float yDiff = Math.abs(y - lastY);

                // If the touch did not start in an edge strip moving inward, and a child under the
                // finger can scroll the content against dx, the whole gesture is left to that
                // child. For example, with the finger moving left (dx negative), the check asks
                // whether the child can still scroll toward its right side.
                if(dx != 0 && !isEdgeDrag(lastX, dx) && canScrollRecursively(adapter.getFirstView(), true, (int) dx, (int) x, (int) y)) {
                    isUnableToDrag = true;
                    return false;
                }

                // A drag starts only once the horizontal movement passes the slop and exceeds the
                // vertical movement. With a slop of 24 px, dx −30 and dy 10 starts a left drag,
                // while dx 10 and dy 30 sets isUnableToDrag.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    startDrag(dx, y);
                } else if (yDiff > touchSlop) {
                    // The finger has moved enough in the vertical
                    // direction to be counted as a drag...  abort
                    // any attempt to drag horizontally, to work correctly
                    // with children that have scrolling containers.
                    isUnableToDrag = true;
                }

                // The move that starts the drag is applied at once. startDrag placed lastX one
                // slop away from downX, so the card follows only the travel beyond the slop: with
                // downX 100, slop 24 and x 70, lastX is 76 and the card moves −6.
                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    if (handleDrag(x, y)) {
                        // Treat this like we're dragging.
                        postInvalidateOnAnimation();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                resetTouchState();
                lastX = downX = ev.getX();
                lastY = ev.getY();

                mActivePointerId = ev.getPointerId(0);

                // A down during a settling animation catches the card. The animator is cancelled
                // where the card is, and returning true sends the rest of the gesture to
                // onTouchEvent as a drag from that spot.
                if (mScrollState == SCROLL_STATE_SETTLING && scrollAnimator != null) {
                    // User still touching the screen and we're animating.
                    scrollAnimator.cancel();
                    mIsBeingDragged = true;
                    requestDisallowIntercept(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
        }

        // Every event seen here, including the down, is recorded, so the release velocity computed
        // in onTouchEvent covers the whole gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(!adapter.hasFirstView()) {
            return false;
        }

        final int action = ev.getActionMasked();

        // A down that carries edge flags is refused, so screen-edge gestures never move cards.
        if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false; // Reject edge swipes
        }

        // The active pointer is assigned on the down in onInterceptTouchEvent; without it, this
        // gesture was not started through this view.
        if (mActivePointerId == INVALID_POINTER) {
            Log.w("StackView", "Received onTouchEvent but not aware of an active pointer. Ignoring.");
            return false;
        }

        if (mScrollState == SCROLL_STATE_SETTLING) {
            // Touch is not handled while settling.
            return false;
        }

        boolean needsInvalidate = false;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {

            case MotionEvent.ACTION_DOWN: {

                if(mActivePointerId == INVALID_POINTER) {
                    throw new AssertionError();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;

            case MotionEvent.ACTION_MOVE: {

                // The drag may not have started yet if a move below the slop passed through
                // intercept, so the slop test is repeated. Unlike intercept, the drag direction
                // here comes from the distance to downX.
                final boolean needsMoving = !mIsBeingDragged;

                if (needsMoving) {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float xDiff = Math.abs(x - lastX);
                    final float y = ev.getY(pointerIndex);
                    final float yDiff = Math.abs(y - lastY);

                    if (xDiff > touchSlop && xDiff > yDiff) {
                        startDrag(x - downX, y); // On started drag
                    }
                }

                // Not else { if ... }
                if (mIsBeingDragged) {

                    // Scroll to follow the motion event
                    final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(activePointerIndex);
                    final float y = ev.getY(activePointerIndex);
                    needsInvalidate |= handleDrag(x, y);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second (units of 1000 ms), capped at the system
                // maximum, and totalX is the finger's travel since the down; both feed
                // resolveDirection. resetTouchState runs only after the tracker has been read,
                // because it recycles the tracker.
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);

                    final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                    final int totalX = (int) (ev.getX(activePointerIndex) - downX);

                    resetTouchState();
                    finishSwipe(initialVelocity, totalX);
                }
                break;

            // A new finger becomes the active pointer and lastX moves to it, so the card does not
            // jump by the distance between the fingers.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                final float x = ev.getX(index);
                lastX = x;
                mActivePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                // After handlePointerUp may have switched pointers, lastX is read again from
                // whichever pointer is now active.
                lastX = ev.getX(ev.findPointerIndex(mActivePointerId));
                break;
        }

        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }

        // Every event that passes the early checks is consumed, including ones handled by no case.
        return true;
    }

    /**
     * Inflated with the parent only for its layout params, not attached; addView in init attaches
     * it. The hardware layer set here is later switched by updateLayerType.
     */
    private void inflateOverlay(Context ctx, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        overlayView = inflater.inflate(R.layout.stackview_overlay, parent, false);

        overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        overlayImage = (ImageView) Views.findViewById(overlayView, R.id.stackview_overlay_image);
    }

    /**
     * Passes a null direction, which also clears scrollDirection.
     */
    final void setScrollState(int newState) {
        applyScrollState(newState, null);
    }

    /**
     * The listener fires only on a real change and receives the old state, the new state and the
     * direction. scrollDirection, however, is overwritten on every call, even when the state is
     * unchanged.
     */
    private void applyScrollState(int newState, Direction direction) {
        if (mScrollState != newState) {

            if(scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(mScrollState, newState, direction);
            }

            mScrollState = newState;
        }

        scrollDirection = direction;
    }

    /**
     * Registers an observer that rebuilds the stack on every data change, asks the adapter for the
     * fallback view (with the root view as parent) and adds it as a child, then builds the initial
     * stack.
     */
    public void setAdapter(StackViewAdapter<T> adapter) {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateStack();
            }
        });

        fallbackView = this.adapter.createView((ViewGroup) getRootView(), getContext());
        addView(fallbackView);
        updateStack();
    }

    public StackViewAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * Padded width used to normalise translation in finishSwipe and updateSwipeProgress, and as
     * the distance base in animateTo.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }



    /**
     * refreshStack reports the second item as the new page while scrollDirection still holds the
     * swipe direction. Only afterwards does setScrollState null it. The card that is then on top
     * is cleared of translation, rotation and overlay.
     */
    final void resetPosition() {
        refreshStack();
        setScrollState(SCROLL_STATE_IDLE);

        if (getAdapter().hasFirstView()) {
            updateSwipeProgress(0, 0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener<T> pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    /**
     * True when the touch is within edgeWidth of the left edge and moving right, or within
     * edgeWidth of the right edge and moving left; such drags skip the scrollable-child check.
     * With a width of 1080 and edgeWidth 48, oldX 30 and dx 5 is an edge drag, but oldX 30 and dx
     * −5 is not.
     */
    private boolean isEdgeDrag(float oldX, float dx) {
        return oldX < edgeWidth && dx > 0 || oldX > getWidth() - edgeWidth && dx < 0;
    }

    /**
     * lastX is placed one slop from downX on the side of the movement, so the slop is not added to
     * the card's translation. lastY becomes the current y, so vertical tilt starts from zero.
     */
    private void startDrag(float dx, float y) {

        // On started drag
        mIsBeingDragged = true;
        lastX = dx > 0 ? downX + touchSlop : downX - touchSlop;
        lastY = y;

        setScrollState(SCROLL_STATE_DRAGGING);
        requestDisallowIntercept(true);
    }

    private void finishSwipe(int velocity, int totalX) {

        final float currentX = adapter.getFirstView().getTranslationX();
        // Translation as a fraction of the padded width; resolveDirection uses it for the half-way
        // rule.
        final float normalizedTx = currentX / getClientWidth();
        final Direction nextPage = resolveDirection(normalizedTx, velocity, totalX);

        if( nextPage != null ) {
            // check that we allow swiping to that direction now.
            SwipeType swipeType = adapter.getSwipeType();
            // A direction refused by the current SwipeType turns into a snap back rather than a
            // swipe; BLOCKED never reaches this point, because intercept refuses it.
            boolean allowsLike = swipeType == SwipeType.ONLY_LIKE || swipeType == SwipeType.LIKE_SKIP;
            boolean allowsSkip = swipeType == SwipeType.ONLY_SKIP || swipeType == SwipeType.LIKE_SKIP;

            // if wants to like but likes are not allowed: snap back
            if( nextPage == Direction.RIGHT && !allowsLike ) {
                snapBack(velocity);

                // if wants to skip but skips are not allowed: snap back
            } else if( nextPage == Direction.LEFT && !allowsSkip ) {
                snapBack(velocity);

                // animate as planned
            } else {
                animateSwipe(nextPage, velocity, true);
            }

            // If we aren't advancing go back home.
        } else {
            snapBack(velocity);
        }
    }

    /**
     * The fling rule comes first: travel over minFlingDistance and speed over minFlingVelocity
     * decide by the velocity sign, but a velocity opposite to the travel yields null. Otherwise
     * the card must be at least half the width off centre, and totalX picks the side. With
     * thresholds of 75 px and 1200 px/s, totalX −200 and velocity −1500 gives LEFT, velocity +1500
     * gives null, and a slow release at −0.6 gives LEFT.
     */
    private Direction resolveDirection(float normalizedTx, int velocity, int totalX) {
        Direction direction = null;

        if (Math.abs(totalX) > minFlingDistance && Math.abs(velocity) > minFlingVelocity) {
            boolean movingTheSameDirection = ((velocity > 0 && totalX < 0) || (velocity < 0 && totalX > 0));

            if ( !movingTheSameDirection ) {
                direction = velocity < 0 ? Direction.LEFT : Direction.RIGHT;
            }
        } else if (Math.abs(normalizedTx) >= 0.5f) {
            direction = totalX < 0 ? Direction.LEFT : Direction.RIGHT;
        }

        return direction;
    }

    /**
     * Fades the top card to alpha 0 over 200 ms and calls resetPosition only if the fade was not
     * cancelled. Without animation it does both at once; fadeAnimator is cleared in either case.
     */
    public void fadeOutTop( boolean animate) {
        if(animate) {
            fadeAnimator = adapter.getFirstView()
                    .animate()
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new CancelableAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(!isCanceled()) {
                                resetPosition();
                            }
                            fadeAnimator = null;
                        }
                    });

        } else {
            adapter.getFirstView().setAlpha(0.0f);
            resetPosition();
        }

    }

    /**
     * Ignored while an animation is already settling. The target is the measured width plus a
     * quarter of it, off screen on the chosen side: a width of 1080 gives ±1350.
     */
    private void animateSwipe(Direction nextPage, int velocity, boolean advance) {

        if (mScrollState != SCROLL_STATE_SETTLING) {

            final int clientWidth = getMeasuredWidth();
            final int clientHalf = clientWidth / 4;

            final int tx;
            switch (nextPage) {
                case LEFT:
                    tx = -clientWidth - clientHalf;
                    break;

                case RIGHT:
                    tx = clientWidth + clientHalf;
                    break;

                default:
                    throw new AssertionError();
            }

            animateTo(adapter.getFirstView(), tx, velocity, nextPage, advance);
        }
    }

    /**
     * Returns the card to the centre with a null direction, so the end listener goes idle instead
     * of advancing.
     */
    private void snapBack(int velocity) {
        animateTo(adapter.getFirstView(), 0, velocity, null, false);
    }

    /**
     * Duration is at most 200 ms. With a nonzero velocity it is twice the time needed to cover the
     * eased distance at that speed. For width 1000 and dx 500, the ratio 0.5 keeps the distance at
     * 500; velocity 2000 gives 0.25 s, 500 ms, capped to 200, while velocity 10000 gives 100 ms. A
     * zero velocity keeps 200.
     */
    private void animateTo(final View view, int targetTx, int velocity, Direction direction, boolean advancing) {
        if (getChildCount() == 0) {
            return; // Nothing to do.
        }

        int sx = (int) view.getTranslationX();
        final int dx = targetTx - sx;
        int duration = 200;

        // A card already at the target with no vertical offset is not animated; the view simply
        // becomes idle.
        if (dx != 0 || view.getTranslationY() != 0) {

            final int width = getClientWidth();
            final int halfWidth = width / 2;
            final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
            final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

            velocity = Math.abs(velocity);
            boolean fastFling = velocity > 0;

            if (fastFling) {
                final float ratio = Math.abs(distance / velocity);
                duration = Math.min(Math.round(ratio * 1000) * 2, 200);
            }

            // Settling and the direction are set before the animator starts, so the end listener
            // can read scrollDirection.
            applyScrollState(SCROLL_STATE_SETTLING, direction);


            // One listener handles both the per-frame updates and the end of the animation.
            final HorizontalScrollAnimationListener listener = new HorizontalScrollAnimationListener(this, view, advancing);

            scrollAnimator =  ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, targetTx),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
            scrollAnimator.setDuration(duration);
            scrollAnimator.setInterpolator(decelerateInterpolator);
            scrollAnimator.addListener(listener);
            scrollAnimator.addUpdateListener(listener);

            scrollAnimator.start();
        } else {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Maps a ratio in 0..1 to roughly −0.233..0.233: the ratio is centred at zero, scaled to
     * ±0.236 rad and passed through sine. This lets animateTo stretch the base distance between
     * about 0.77 and 1.23 half widths.
     */
    private static float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * Asks the parent to stop intercepting once a drag begins, so scrolling ancestors do not take
     * the gesture.
     */
    private void requestDisallowIntercept(boolean flag) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(flag);
        }
    }

    /**
     * Adds the finger's movement since the last event to the card's current translation, with
     * vertical movement damped to one fifth. On a side the SwipeType forbids, the horizontal
     * translation is pinned to 0 while vertical movement still applies: under ONLY_LIKE, a tx of
     * −40 becomes 0.
     */
    private boolean handleDrag(float x, float y) {

        final float dx = x - lastX;
        final float dy = y - lastY;

        lastX = x;
        lastY = y;

        View view = adapter.getFirstView();
        final float tx = view.getTranslationX() + dx;
        final float ty = view.getTranslationY() + dy / 5;

        SwipeType swipeType = adapter.getSwipeType();
        boolean allowsSkip = swipeType == SwipeType.ONLY_SKIP || swipeType == SwipeType.LIKE_SKIP;
        boolean allowsLike = swipeType == SwipeType.ONLY_LIKE || swipeType == SwipeType.LIKE_SKIP;

        float translation =
                (tx > 0 && !allowsLike) ? 0 :
                (tx < 0 && !allowsSkip) ? 0 : tx;

        updateSwipeProgress(translation, ty);

        return false;
    }

    /**
     * Anything within 0.01 px of the centre counts as at rest. n is the horizontal offset as a
     * fraction of the padded width, capped at 1, and the rotation reaches ±15° at a full width.
     * With width 1000 and tx −250: n is 0.25, the rotation −3.75°, and the overlay alpha 0.5.
     */
    final void updateSwipeProgress( float tx, float ty ) {

        boolean isDrawingDimOnly = tx > -0.01f && tx < 0.01f && ty > -0.01f && ty < 0.01f;
        boolean isMoving = !isDrawingDimOnly;

        int clientWidth = getClientWidth();
        float absTx = Math.min( Math.abs(tx), clientWidth);
        float n = absTx / clientWidth;
        float rotation = (tx < 0 ? -1 : 1) * n * 15;

        // enable HARDWARE layers while in motion
        updateLayerType(isMoving);

        // dim the next card if available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && adapter.hasSecondView()) {
            // The card underneath starts dimmed and brightens as the top card moves away, ending
            // undimmed at a full width.
            applyDimFilter(adapter.getSecondView(), n);
        }

        View view = getAdapter().getFirstView();
        view.setTranslationX(tx);
        view.setTranslationY(ty);
        view.setRotation( rotation );
        overlayView.setRotation(rotation);

        // At rest only the top card shows: the overlay is GONE and the second card INVISIBLE, so
        // it does not draw under the top card.
        if(isDrawingDimOnly) {
            // at rest: hide the overlay
            overlayView.setVisibility(View.GONE);

            if(getAdapter().hasSecondView()) {
                getAdapter().getSecondView().setVisibility(View.INVISIBLE);
            }

        } else {

            // we're swiping so setup overlay based on direction of swipe.
            overlayView.setVisibility(View.VISIBLE);

            if(getAdapter().hasSecondView()) {
                getAdapter().getSecondView().setVisibility(View.VISIBLE);
            }

            // reset overlay style / icon if direction of swipe changes.
            SwipeOverlayConfig overlayConfig;
            Direction direction;
            // A left swipe takes rightConfig and a right swipe takes leftConfig; the icon's
            // gravity comes from that config.
            if (tx < 0) {
                direction = Direction.LEFT;
                overlayConfig = SwipeOverlayConfig.rightConfig;
            } else {
                direction = Direction.RIGHT;
                overlayConfig = SwipeOverlayConfig.leftConfig;
            }

            if (lastDirection != direction) {
                lastDirection = direction;

                overlayView.setBackgroundColor(Resources.getViewColor(this, overlayConfig.backgroundColor));

                final Drawable overlayDrawable = Resources.getViewDrawable(this, overlayConfig.iconResId);

                overlayImage.setImageDrawable(overlayDrawable);
                overlayImage.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        overlayConfig.gravity | Gravity.CENTER_VERTICAL));

                overlayWidth = overlayDrawable.getIntrinsicWidth();
                overlayWidth += overlayImage.getPaddingLeft() + overlayImage.getPaddingRight();
            }

            // The overlay reaches full opacity at half the width (n 0.5), scaled by
            // overlayFadeMultiplier.
            overlayView.setAlpha(Math.min(1.0f, n * 2.0f * overlayFadeMultiplier));
            overlayView.setTranslationX(tx);
            overlayView.setTranslationY(ty);

            // The icon is shifted to the middle of the strip the card has uncovered. With width
            // 1000, tx −250 and overlayWidth 100, the uncovered 750 px leave 325 px of padding, so
            // the icon moves −325.
            final float distanceWidth = clientWidth - absTx;
            float overlayPadding = 0;
            if (distanceWidth > overlayWidth) {
                overlayPadding = (distanceWidth - overlayWidth) / 2;
            }

            if (tx < 0) {
                overlayImage.setTranslationX(-(overlayPadding));
            } else {
                overlayImage.setTranslationX(overlayPadding);
            }

        }
    }

    /**
     * Every bound card and the overlay get hardware layers while moving and no layer at rest. The
     * loop stops at the first index with no view; it runs on every progress update.
     */
    private void updateLayerType(boolean isMoving) {

        final int newType = isMoving
                ? LAYER_TYPE_HARDWARE
                : LAYER_TYPE_NONE;

        for (int i = 0; i < adapter.getItemCount() && adapter.hasViewAt(i); i++) {
            View view = adapter.getViewAt(i);
            view.setLayerType(newType, null);
        }

        overlayView.setLayerType(newType, null);
    }

    /**
     * Dim existing view slightly to simulate transparency
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyDimFilter(View view, float n) {
        // The dim factor starts at 0.4 and rises linearly with n to 1: at n 0.5 it is 0.6 × 0.5 +
        // 0.4 = 0.7.
        float fromAlpha = 0.4f;
        applyColorFilter(view, fromAlpha, n);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyColorFilter(View view, float startAlpha, float progress) {
        // apply transparency by dimming the card more...
        float dimmer = Math.min(1f, interpolate(0f, 1f, 0f, 1f - startAlpha, progress) + startAlpha);
        float contrast = 1.0f;
        float dimAmount = 255.0f;

        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, dimAmount * dimmer - dimAmount,
                0, contrast, 0, 0, dimAmount * dimmer - dimAmount,
                0, 0, contrast, 0, dimAmount * dimmer - dimAmount,
                0, 0, 0, 1, 0});
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(dimmer);
        cm.postConcat(saturationMatrix);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        colorPaint.setColorFilter(filter);
        view.setLayerPaint(colorPaint);
    }

    /**
     * Returns the distance of x from xMin scaled to the span of the y range; the callers here pass
     * yMin 0, so this is the mapped value itself. For example, (0, 1, 0, 0.6, 0.5) gives 0.3.
     */
    private static float interpolate(float xMin, float xMax, float yMin, float yMax, float x) {
        return (yMax - yMin) * (x - xMin) / (xMax - xMin);
    }




    /**
     * When the active pointer lifts, the pointer at index 1 or 0 takes over and lastX moves to it.
     * The tracker is cleared, so the release velocity comes only from the new pointer.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            final float x = ev.getX(newPointerIndex);
            lastX = x;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Reset the touch state.
     */
    private void resetTouchState() {
        // Ends the gesture; it also runs at every down, so no drag or rejection carries over from
        // a previous gesture.
        mActivePointerId = INVALID_POINTER;
        mIsBeingDragged = false;
        isUnableToDrag = false;

        if( mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Walks children from the last index (drawn on top) down, moving the point into each child's
     * coordinates including the parent's scroll. It returns true if any child under the point can
     * scroll against dx, or this view itself when checkV is set. For example, x 300 with scrollX
     * 100 hits a child spanning 200..600 at local x 200.
     */
    private static boolean canScrollRecursively(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();
            final int count = group.getChildCount();

            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);

                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop()
                        && y + scrollY < child.getBottom()
                        && canScrollRecursively(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        return checkV && view.canScrollHorizontally(-dx);
    }

    /**
     * With no top card, it binds up to four items through recycleItemView, reports the new top
     * page and, for more than one card, plays the entrance. With a top card, only onAttach runs.
     * The cards are hidden before the posted entrance so they do not show in place first. addFirst
     * reverses the order, so the deepest card animates first and the top card last.
     */
    final void updateStack() {

        if( getWindowToken() == null ) {
            pendingUpdate = true;

        } else {

            int bindedItemCount = 0;
            final boolean append = !adapter.hasFirstView();
            if(append) {
                bindedItemCount = Math.min(4, adapter.getItemCount());
                adapter.recycleItemView(this, bindedItemCount);

            } else {
                adapter.onAttach(this);
            }

            if(append && adapter.hasFirstView() && pageChangeListener != null) {
                pageChangeListener.onPageChanged(scrollDirection, null, adapter.getFirstItem());
            }

            refreshAll();

            if (append && bindedItemCount > 1) {
                final LinkedList<View> entranceAnimationViews = new LinkedList<>();
                for(int i = 0; i < bindedItemCount && adapter.hasViewAt(i); i++) {
                    final View view = adapter.getViewAt(i);
                    view.setVisibility(View.INVISIBLE);
                    entranceAnimationViews.addFirst(view);
                }

                post(() -> playEntrance(entranceAnimationViews));
            }
        }
    }

    final void playEntrance(LinkedList<View> entranceAnimationViews) {
        // Each card animates for 800 ms, and each one starts 300 ms after the previous.
        animateCards(entranceAnimationViews, 800, 300);
    }

    /**
     * Plays the entrance animation: each card slides in from the right while scaling up.
     */
    private void animateCards( List<View> entranceViews, long duration, long delay ) {

        float scale = 0.5f;
        // Four cards give a step of 0.125, so the cards start at scales 0.5, 0.625, 0.75 and 0.875
        // with delays of 0, 300, 600 and 900 ms. The later cards, which are nearer the top, start
        // larger.
        float step =  (1f - scale) / entranceViews.size();

        int i = 0;
        for(View zoomedView : entranceViews) {

            // Each card starts one measured width to the right and slides back to 0.
            final int tx = zoomedView.getMeasuredWidth();

            zoomedView.setTranslationX(tx);
            zoomedView.setScaleX(scale);
            zoomedView.setScaleY(scale);

            final PropertyValuesHolder anim1 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, tx, 0);
            final PropertyValuesHolder anim2 = PropertyValuesHolder.ofFloat(View.SCALE_X, scale, 1);
            final PropertyValuesHolder anim3 = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, 1);

            scale += step;
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(zoomedView, anim1, anim2, anim3);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(duration);
            anim.setStartDelay(i * delay);
            // A delayed card stays invisible until its own animation begins.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    zoomedView.setVisibility(View.VISIBLE);
                }
            });

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                // Animate dim color filter opacity
                final float startMultiplierAlpha = Math.min(0.1f + ((i + 1) / (float) entranceViews.size()), 1.0f);
                anim.addUpdateListener(animation -> onEntranceFrame(zoomedView, startMultiplierAlpha, animation));
            }
            i++;

            HWAcceleratedAnimation.start(anim);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onEntranceFrame(View zoomedView, float startMultiplierAlpha, ValueAnimator animation) {
        final float thisFrame   = animation.getAnimatedFraction();
        applyColorFilter(zoomedView, startMultiplierAlpha, thisFrame);
    }

    /**
     * Reads the first and second items before adapter.onDetach, then reports that change with the
     * current scrollDirection. Without a window token, it only sets pendingRefresh.
     */
    final void refreshStack() {

        if( getWindowToken() == null ) {
            pendingRefresh = true;

        } else {

            T oldView = adapter.getFirstItem();
            T newView = adapter.getSecondItem();
            adapter.onDetach(this);

            if(pageChangeListener != null) {
                pageChangeListener.onPageChanged(scrollDirection, oldView, newView);
            }

            refreshAll();
        }
    }

    public void addItem(int index, T item) {
        // Binds the item at the given position; only index 0 notifies the page listener, with no
        // direction.
        adapter.bindItemAt(this, index, item);
        if(pageChangeListener != null && index == 0) {
            T oldView = adapter.getFirstItem();
            pageChangeListener.onPageChanged(null, oldView, item);
        }
        refreshAll();
    }

    /**
     * Does nothing when the item equals the current top item; item must not be null, because
     * equals is called on it.
     */
    public void setCurrentItem(T item) {
        T oldView = adapter.getFirstItem();
        if( !item.equals(oldView) ) {
            adapter.bindItem(this, item);
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(null, oldView, item);
            }
            refreshAll();
        }
    }

    public void swipeToItem(T item, Direction direction) {
        // Reads the old top card's width before binding, then places the new top card one width to
        // the side given by direction. snapBack(0) then slides it to the centre in 200 ms.
        int tx = getAdapter().getFirstView() != null ? getAdapter().getFirstView().getMeasuredWidth() : 0;
        setCurrentItem(item);

        final int k = direction == Direction.LEFT ? -1 : +1;
        getAdapter().getFirstView().setTranslationX(k * tx);
        snapBack(0);
    }

    /**
     * Order matters: children are stacked first, then shown or hidden, then raised, so the top
     * card and overlay end above the rest.
     */
    private void refreshAll() {
        reorderChildren();
        updateVisibility();
        updateElevation();
    }

    /**
     * The overlay is pushed first, then the cards from the top one downward, then the fallback.
     * Popping brings the fallback forward first and the overlay last, so from back to front the
     * order is: fallback, deepest card, …, top card, overlay.
     */
    private void reorderChildren() {
        final Deque<View> stack = new ArrayDeque<>(4);
        if(adapter.hasFirstView()) {
            stack.push(overlayView);
            for (int i = 0; i < adapter.getItemCount() && adapter.hasViewAt(i); i++) {
                final View view = adapter.getViewAt(i);
                stack.push(view);
            }
        }
        stack.push(fallbackView);

        while(!stack.isEmpty()) {
            bringChildToFront(stack.pop());
        }
    }

    private void updateVisibility() {
        // With a top card, the fallback is GONE and the adapter gets onStop; without one, the
        // fallback shows and the adapter gets onStop followed by onStart. In both cases the
        // overlay is hidden.
        if(adapter.hasFirstView()) {
            adapter.getFirstView().setVisibility(View.VISIBLE);
            fallbackView.setVisibility(View.GONE);
            adapter.onStop();

        } else {
            fallbackView.setVisibility(View.VISIBLE);
            adapter.onStop();
            adapter.onStart();
        }

        overlayView.setVisibility(View.GONE);
    }

    /**
     * On Lollipop and later, elevation orders siblings when drawing, so the overlay must share the
     * top card's elevation of 30 to stay above it. The second card is reset to 0 because it may
     * have been on top before.
     */
    private void updateElevation() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // reset second item elevation
            if(adapter.hasSecondView()) {
                adapter.getSecondView().setElevation(0);
            }

            // set first item elevation
            if(adapter.hasFirstView()) {

                adapter.getFirstView().setElevation(30);
                overlayView.setElevation(30);
            }
        }
    }

    public interface OnScrollStateChangeListener {
        /**
         * scrollState is the state being left. direction is null whenever the change came through
         * setScrollState.
         */
        void onScrollStateChanged(int scrollState, int newState, Direction direction);
    }

    public interface OnPageChangeListener<T2> {
        /**
         * scrollDirection is null for programmatic changes and for the report after a restore;
         * oldItem is null after a restore.
         */
        void onPageChanged(Direction scrollDirection, T2 oldItem, T2 newItem);
    }

    /**
     * Holds a fade multiplier for the overlay during one animation and restores 1 when the
     * animation ends or is cancelled.
     */
    class OverlayFadeMultiplierListener extends AnimatorListenerAdapter {

        StackView stackView;
        private float fadeMultiplier;

        @Override
        public void onAnimationStart(Animator animation) {
            stackView.overlayFadeMultiplier = fadeMultiplier;
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            stackView.overlayFadeMultiplier = 1.0f;
            super.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            stackView.overlayFadeMultiplier = 1.0f;
            super.onAnimationCancel(animation);
        }
    }

    /**
     * Each frame it copies the animated translation into updateSwipeProgress. At a normal end with
     * a direction, it shows the next card or the fallback, advances through resetPosition and, for
     * swipes, counts a skip or a like from the sign of targetView's translation. Without a
     * direction it goes idle. scrollAnimator is cleared in every case.
     */
    class HorizontalScrollAnimationListener extends CancelableAnimationListener implements ValueAnimator.AnimatorUpdateListener {

        private final View targetView;
        private final boolean advancing;

        HorizontalScrollAnimationListener(StackView stackView, View targetView, boolean advancing) {
            this.targetView = targetView;
            this.advancing = advancing;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(!isCanceled()) {
                // The values are looked up by property name, matching the PropertyValuesHolders
                // created in animateTo.
                final float tx = (float) animation.getAnimatedValue(View.TRANSLATION_X.getName());
                final float ty = (float) animation.getAnimatedValue(View.TRANSLATION_Y.getName());
                updateSwipeProgress(tx, ty);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if(!isCanceled()) {
                if(scrollDirection != null) {

                    if(adapter.hasSecondView()) {
                        adapter.getSecondView().setVisibility(View.VISIBLE);
                    } else {
                        fallbackView.setVisibility(View.VISIBLE);
                    }

                    resetPosition();
                    if(advancing) {
                        float tx = targetView.getTranslationX();
                        final LumiPreferences preferences = LumiPreferences.forContext(getContext());

                        if (tx < 0) {
                            preferences.incrementSkipSwipesCount();
                        } else {
                            preferences.incrementLikeSwipesCount();
                        }
                    }
                } else {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }

            scrollAnimator = null;
        }
    }

    /**
     * BLOCKED stops all interception, ONLY_LIKE allows right swipes only, ONLY_SKIP allows left
     * swipes only, and LIKE_SKIP allows both.
     */
    public enum SwipeType {
        LIKE_SKIP, BLOCKED, ONLY_LIKE, ONLY_SKIP
    }

    public enum Direction {
        LEFT, RIGHT
    }

    // ----------------------------------------------------------------------
    // Saving state
    // ----------------------------------------------------------------------

    static class SavedState extends BaseSavedState {
        /**
         * Opaque adapter state, written after the superclass state and read back in the same
         * order.
         */
        Parcelable adapterState;
        /**
         * Loader used to read adapterState back; it is set only in the Parcel constructor.
         */
        ClassLoader classLoader;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(adapterState, flags);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Without a supplied loader, this class's own loader is used to read the adapter's
            // Parcelable.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            adapterState = in.readParcelable(loader);
            classLoader = loader;
        }

        /**
         * Created through ParcelableCompat, so the constructor receives a ClassLoader that it
         * keeps for the adapter's restore.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }
                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                });
    }
}
