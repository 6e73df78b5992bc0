package done.lumi.activity.swipe;

import android.app.Activity;
import android.content.Intent;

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
public class SocialActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        AppStart.signIn("alice", "alice-pass");
        Activity a = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class), 500);
        AppStart.settle(2000);
        StackView<SwipeableItem> stack = a.findViewById(R.id.stackview);
        System.out.println("XX items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        MainActivityTest.dump(a.getWindow().getDecorView(), "");
    }

    @Test
    public void exploreEmpty() throws Exception {
        AppStart.signIn("carol", "carol-pass");
        Activity a = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class), 500);
        AppStart.settle(3000);
        StackView<SwipeableItem> stack = a.findViewById(R.id.stackview);
        System.out.println("XX items=" + stack.getAdapter().getItemCount() + " first=" + stack.getAdapter().getFirstItem());
        MainActivityTest.dump(stack, "");
    }
}
