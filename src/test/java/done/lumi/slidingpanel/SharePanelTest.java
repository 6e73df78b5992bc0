package done.lumi.slidingpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.squareup.tape.QueueFile;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ShareUrlActivity;
import done.lumi.server.ApiServer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share sheet of the panel under a page. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        // Alice has connected Twitter, so the people she follows there are suggested.
        AtomicReference<Object> attached = new AtomicReference<>();
        LumiApplication.getInstance().createApi().attachTwitter("tok", "secret", attached::set, attached::set);
        while (attached.get() == null) {
            AppStart.settle(50);
        }
        activity = SlidingPanelTest.openPage("p13");
        activity.findViewById(R.id.likes_tab_1).performClick();
        SlidingPanelTest.drawFrames(activity, 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent nextStarted() {
        AppStart.settle(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int queuedEvents() throws Exception {
        return new QueueFile(new File(LumiApplication.getInstance().getFilesDir(), "events")).size();
    }

    @Test
    public void theShareTargetsAreListedAndAnAppGetsThePage() throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.share_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(SlidingPanelTest.texts(list).contains("Dana Reyes"));

        // The app itself takes shared links, so it is one of the targets.
        viewWithText(list, activity.getString(R.string.app_name)).performClick();

        Intent sent = nextStarted();
        assertEquals(ShareUrlActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("p13", sent.getStringExtra("done.lumi.intent.extra.DISCOVER_HASH"));
        Tracker tracker = LumiApplication.getInstance().getTracker();
        Map<String, String> hit = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("done.lumi", hit.get("label"));
        for (int i = 0; i < 50 && queuedEvents() == 0; i++) {
            AppStart.settle(20);
        }
        assertEquals(1, queuedEvents());
    }

    @Test
    public void theShareButtonSendsTheTextSharingBuilds() {
        activity.findViewById(R.id.expanded_share).performClick();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\u201cComet visible to the naked eye this week\u201d \n#Science https://site-one.example/p/p13",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTwitterFriendGetsATweetFromTheComposer() {
        View row = viewWithText(activity.findViewById(R.id.share_list), "Dana Reyes");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("@danareyes Comet visible"));
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("https://site-one.example/p/p13"));
    }
}
