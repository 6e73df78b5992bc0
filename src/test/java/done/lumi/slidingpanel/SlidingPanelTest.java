/*
 * Tests the sliding panel under a page in the swipe reader. setUp opens page p13 as a comment
 * notification does, taps the comments tab and draws a second of frames so the panel's slide can
 * finish. texts collects the visible text under a view, commentRow finds a comment's row by its
 * text, and serverComments reads the comments stored on the server. One test covers the comment
 * list, a too-short comment being refused, the reader's own comment being posted and deleted, and
 * collapsing the panel; the other covers who liked the page.
 */
package done.lumi.slidingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The panel under a page: its comments, the reader's own comment, its likes. */
@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private Activity activity;

    @Before
    public void setUp() {
        activity = openPage("p13");
        // The tab tap starts the slide; the frames drawn next let it reach EXPANDED before any
        // test runs.
        activity.findViewById(R.id.comments_tab_1).performClick();
        drawFrames(activity, 1000);
    }

    /** Opens the page on top of the swipe reader, as a comment notification opens it. */
    static Activity openPage(String id) {
        Bundle args = new Bundle();
        // The page is fetched from the server and put in a Bundle under "brick", and that Bundle
        // is itself the intent's "brick" extra.
        args.putParcelable("brick", AppStart.<Brick>answer((api, ok, error) -> api.getBrick(id, ok, error)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("done.lumi.activity.swipe.MainActivity.ACTION_OPEN_COMMENT_NOTIFICATION").putExtra("brick", args);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The tab is waited for before anyone clicks it, since it need not exist as soon as setup
        // returns.
        AppStart.waitFor(() -> activity.findViewById(R.id.comments_tab_1) != null);
        return activity;
    }

    /** Draws frames for the given time, as the screen would, so the panel's slide runs. */
    static void drawFrames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is as large as the decor view, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step runs the main looper for 16 ms, about one frame at 60 per second, then draws,
        // so timed animation moves on; 1000 ms gives 63 steps, at t = 0, 16, …, 992.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** The texts shown under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A text view counts only if its own visibility is VISIBLE; a child of a hidden parent is
        // still read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are walked depth first, so the texts come in view order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private SlidingUpPanelLayout.PanelState panelState() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private List<String> commentTexts() {
        return texts(activity.findViewById(R.id.comments_list));
    }

    private View commentRow(String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.comments_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = (TextView) list.getChildAt(i).findViewById(R.id.text);
            // contentEquals compares the CharSequence as it stands, so styled text matches too.
            if (textView != null && text.contentEquals(textView.getText())) {
                return list.getChildAt(i);
            }
        }
        // null when no laid-out row has that text.
        return null;
    }

    private static List<Comment> serverComments() {
        return AppStart.answer((api, ok, error) -> api.getComments("p13", ok, error));
    }

    @Test
    public void commentsAreListedAndTheReadersOwnCommentIsPostedAndDeletedButOneTooShortIsNotSent() {
        AppStart.waitFor(() -> commentTexts().contains("Saw it from the pier last night."));
        // The tab tap in setUp has left the panel expanded.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panelState());

        EditText input = (EditText) activity.findViewById(R.id.comment_text);
        // "ab" is too short: the send button stays disabled, and the keyboard's send action only
        // shows the invalid-comment toast.
        input.setText("ab");
        assertFalse(activity.findViewById(R.id.comment_send_button).isEnabled());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(activity.getString(R.string.invalid_comment), ShadowToast.getTextOfLatestToast());

        input.setText("Caught it at dusk, thanks!");
        activity.findViewById(R.id.comment_send_button).performClick();
        AppStart.waitFor(() -> commentTexts().contains("Caught it at dusk, thanks!"));
        // The new comment is first in the server's list.
        assertEquals("Caught it at dusk, thanks!", serverComments().get(0).text);

        // A long click on the reader's own comment opens a popup whose first item deletes it.
        commentRow("Caught it at dusk, thanks!").performLongClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        // The row shows the deleted notice, and the server is left with one comment, the one that
        // was there before.
        AppStart.waitFor(() -> commentTexts().contains(activity.getString(R.string.comment_deleted)));
        AppStart.waitFor(() -> serverComments().size() == 1);
        // Only the reader's own comments can be deleted.
        assertFalse(commentRow("Saw it from the pier last night.").performLongClick());

        // The back control collapses the panel; frames are drawn so the slide completes before its
        // state is read.
        activity.findViewById(R.id.expanded_back).performClick();
        drawFrames(activity, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panelState());
    }

    @Test
    public void theLikesShowWhoLikedThePage() {
        // People the reader follows come first.
        AppStart.waitFor(() -> "Bob Okafor, Alice Moreau".equals(((TextView) activity.findViewById(R.id.expanded_likes)).getText().toString()));

        // expanded_flip brings up the likes list, with each name in a row.
        activity.findViewById(R.id.expanded_flip).performClick();
        AppStart.waitFor(() -> texts(activity.findViewById(R.id.likes_list)).containsAll(List.of("Bob Okafor", "Alice Moreau")));
    }
}
