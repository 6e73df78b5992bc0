/*
 * Checks the rate-the-app prompt on the personal timeline. The apprate preferences are set to five
 * launches with the first eight days ago, then a pull to refresh brings up the prompt. accept
 * presses the positive button of the latest dialog, and it is called twice: once for the opinion
 * question and once for the rating question. dialogActions gathers the tracker's hits in the
 * dialog category, so the test can check that both answers were recorded in order and that a
 * market link was opened.
 */
package done.lumi.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.Tracker;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The prompt to rate the app, offered on the timeline once the app has been used a while. */
@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
    @Rule
    public final AppStart start = new AppStart("alice");
    private final Application app = RuntimeEnvironment.getApplication();
    private PersonalTimelineListActivity activity;

    private void pullToRefresh() {
        activity = Robolectric.buildActivity(PersonalTimelineListActivity.class).setup().get();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.story_list_refresher);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    private static void accept() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the next dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> dialogActions() {
        List<String> actions = new ArrayList<>();
        Tracker tracker = LumiApplication.getInstance().getTracker();
        for (Map<String, String> hit : tracker.getHits()) {
            // Only dialog hits are kept, in the tracker's order.
            if ("dialog".equals(hit.get("category"))) {
                actions.add(hit.get("action"));
            }
        }
        return actions;
    }

    @Test
    public void afterFiveLaunchesAndAWeekTheAnswersAreTracked() {
        // Five launches of the app over eight days.
        app.getSharedPreferences("apprate", Context.MODE_PRIVATE).edit()
                .putInt("launches", 5)
                .putLong("first_launch", System.currentTimeMillis() - 8 * 24 * 3600_000L)
                .commit();

        pullToRefresh();
        accept();
        accept();

        assertEquals(List.of("app opinion positive", "rate us positive"), dialogActions());
        // The positive rating answer starts an activity for a market: URI.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
