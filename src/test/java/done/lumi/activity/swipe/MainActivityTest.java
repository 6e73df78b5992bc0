package done.lumi.activity.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;
import done.lumi.swipe.StackView;
import done.lumi.swipe.SwipeableItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppStart.server();
        AppStart.signIn("alice", "alice-pass");
        LumiPreferences.forContext(RuntimeEnvironment.getApplication()).setCompletedOnboarding(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        Activity a = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 500);
        AppStart.settle(2000);
        SwipeContainerActivity s = (SwipeContainerActivity) a;
        StackView<SwipeableItem> stack = a.findViewById(R.id.stackview);
        System.out.println("items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        System.out.println("width=" + stack.getWidth() + " h=" + stack.getHeight());
        swipe(stack, true);
        System.out.println("after swipe1 items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        swipe(stack, false);
        System.out.println("after swipe2 items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        AppStart.settle(3000);
        System.out.println("after load items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        done.lumi.preferences.PopupPreferences.forContext(a).setShareProfileLastDisplayEnabled(false);
        swipe(stack, false);
        AppStart.settle(1000);
        System.out.println("after skip items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        View undo = a.findViewById(R.id.undo_view);
        System.out.println("undo visible=" + undo.getVisibility() + " text=" + ((TextView) a.findViewById(R.id.banner_title)).getText());
        a.findViewById(R.id.banner_undo_share).performClick();
        AppStart.settle(1500);
        System.out.println("after undo items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        dump(stack.getChildAt(stack.getChildCount() - 2), "");
        swipe(stack, true);
        AppStart.settle(1000);
        System.out.println("after like items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
    }

    static void swipe(View v, boolean right) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x0 = v.getWidth() / 2f, dx = right ? v.getWidth() * 0.7f : -v.getWidth() * 0.7f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + dx * i / 10, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x0 + dx, y, 0));
        AppStart.settle(600);
    }

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE)
            System.out.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "") + t);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
