package done.lumi.slidingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.swipe.MainActivity;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.server.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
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
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        activity = openPage("p13");
    }

    /** Opens the page on top of the swipe reader, as a comment notification opens it. */
    static Activity openPage(String id) {
        AtomicReference<Object> brick = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getBrick(id, brick::set, brick::set);
        while (brick.get() == null) {
            AppStart.settle(50);
        }
        Bundle args = new Bundle();
        args.putParcelable("brick", (Brick) brick.get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("done.lumi.activity.swipe.MainActivity.ACTION_OPEN_COMMENT_NOTIFICATION")
                .putExtra("brick", args);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppStart.settle(1000);
        return activity;
    }

    /** Draws frames for the given time, as the screen would, so the panel's slide runs. */
    static void drawFrames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        findTexts(view, texts);
        return texts;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SlidingUpPanelLayout.PanelState panelState() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private static void findTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private List<String> commentTexts() {
        return texts(activity.findViewById(R.id.comments_list));
    }

    private View commentRow(String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.comments_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView textView = (TextView) row.findViewById(R.id.text);
            if (textView != null && text.contentEquals(textView.getText())) {
                return row;
            }
        }
        return null;
    }

    private List<Comment> serverComments() {
        AtomicReference<Object> comments = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getComments("p13", comments::set, comments::set);
        while (comments.get() == null) {
            AppStart.settle(50);
        }
        @SuppressWarnings("unchecked")
        List<Comment> list = (List<Comment>) comments.get();
        return list;
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.comment_text)).setText(text);
        activity.findViewById(R.id.comment_send_button).performClick();
        AppStart.settle(1000);
    }

    @Test
    public void commentsAreListedAndTheReadersOwnCommentIsPostedAndDeleted() {
        activity.findViewById(R.id.comments_tab_1).performClick();
        drawFrames(activity, 1000);
        AppStart.settle(1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panelState());
        assertTrue(commentTexts().contains("Saw it from the pier last night."));

        send("Caught it at dusk, thanks!");
        assertTrue(commentTexts().contains("Caught it at dusk, thanks!"));
        assertEquals("Caught it at dusk, thanks!", serverComments().get(0).text);

        commentRow("Caught it at dusk, thanks!").performLongClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        AppStart.settle(1000);
        assertEquals(1, serverComments().size());
        assertTrue(commentTexts().contains(activity.getString(R.string.comment_deleted)));
        // Only the reader's own comments can be deleted.
        assertFalse(commentRow("Saw it from the pier last night.").performLongClick());

        activity.findViewById(R.id.expanded_back).performClick();
        drawFrames(activity, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panelState());
    }

    @Test
    public void aCommentTooShortIsNotSent() {
        activity.findViewById(R.id.comments_tab_1).performClick();
        AppStart.settle(1000);
        EditText input = (EditText) activity.findViewById(R.id.comment_text);

        input.setText("ab");
        assertFalse(activity.findViewById(R.id.comment_send_button).isEnabled());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppStart.settle(500);

        assertEquals(activity.getString(R.string.invalid_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverComments().size());
    }

    @Test
    public void theLikesShowWhoLikedThePage() {
        activity.findViewById(R.id.comments_tab_1).performClick();
        AppStart.settle(1000);

        // People the reader follows come first.
        assertEquals("Bob Okafor, Alice Moreau", ((TextView) activity.findViewById(R.id.expanded_likes)).getText().toString());

        activity.findViewById(R.id.expanded_flip).performClick();
        AppStart.settle(1000);
        List<String> texts = texts(activity.findViewById(R.id.likes_list));
        assertTrue(texts.contains("Bob Okafor"));
        assertTrue(texts.contains("Alice Moreau"));
    }
}
