package done.lumi.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.server.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineDashboardActivityTest {
    private ApiServer server;
    private TimelineDashboardActivity activity;

    @Before
    public void setUp() {
        server = AppStart.server();
        AppStart.signIn("bob", "bob-pass");
        activity = Robolectric.buildActivity(TimelineDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineDashboardActivity.class)).setup().get();
        AppStart.settle(1500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void explore() {
        System.out.println("DASH " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        activity.mSearchView.setIconified(false);
        activity.mSearchView.setQuery("tech", false);
        AppStart.settle(1500);
        System.out.println("SEARCH " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
    }
}
