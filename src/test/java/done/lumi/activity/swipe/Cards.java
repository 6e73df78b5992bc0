package done.lumi.activity.swipe;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Reaction;
import done.lumi.api.requests.ReactionsRequest;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableItem;

/** The card stack of a swipe screen, driven by touch as a person would. */
public final class Cards {
    private Cards() {}

    /**
     * The cast is unchecked: the item type of the stack view is not checked at run time.
     */
    @SuppressWarnings("unchecked")
    public static StackView<SwipeableItem> stack(Activity activity) {
        return (StackView<SwipeableItem>) activity.findViewById(R.id.stackview);
    }

    public static SwipeableItem top(Activity activity) {
        return stack(activity).getAdapter().getFirstItem();
    }

    /** The id of the top card's story, or null when the top card is none. */
    public static String topStory(Activity activity) {
        SwipeableItem top = top(activity);
        // An empty stack and a top card without a brick, such as a tutorial card, both give null.
        Brick brick = top == null ? null : SwipeableItem.brickOf(top);
        return brick == null ? null : brick.getId();
    }

    public static void waitForStory(Activity activity) {
        AppStart.waitFor(() -> topStory(activity) != null);
    }

    /** Drags the top card most of the width to the right (like) or left (skip) and lets it go. */
    public static void swipe(Activity activity, boolean right) {
        View stack = stack(activity);
        long t = SystemClock.uptimeMillis();
        // dx is 70% of the width. With a 1000 px wide stack, the drag starts at x 500 and ends at
        // 1200 to the right or -200 to the left.
        float y = stack.getHeight() / 2f, x = stack.getWidth() / 2f, dx = (right ? 0.7f : -0.7f) * stack.getWidth();
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of dx each, 10 ms apart, put the last move at x + dx at t + 100.
        // The release follows 10 ms later at the same point.
        for (int i = 1; i <= 10; i++) {
            stack.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppStart.settle(100);
    }

    /** The signed-in user's reaction to a story as the server holds it: LIKE, SKIP or null. */
    public static Reaction.Action myReaction(String pageId) {
        // A bare brick holding only the id stands for the story in the reactions request.
        Brick brick = new Brick();
        brick.setId(pageId);
        ReactionsRequest.ReactionsData reactions = AppStart.answer((api, ok, error) -> api.getReactions(brick, ok, error));
        for (Reaction reaction : reactions.reactions) {
            // Null entries are passed over, and the first reaction by the signed-in user wins. A
            // story with none gives null.
            if (reaction != null && reaction.user.me) {
                return reaction.action;
            }
        }
        return null;
    }
}
