package done.lumi.publisher;

import android.app.Activity;
import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class P4ExploreTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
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
    static void dump(String tag, Activity a) {
        System.out.println(tag + " " + a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView(), new ArrayList<>()));
        System.out.println(tag + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println(tag + " NEXT " + next);
    }

    @Test
    public void topicAdd() {
        AppStart.signIn("alice", "alice-pass");
        Activity a = Robolectric.buildActivity(done.lumi.activity.TopicAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), done.lumi.activity.TopicAddActivity.class)).setup().get();
        AppStart.settle(3000);
        dump("TADD", a);
        android.support.v7.widget.SearchView sv = a.findViewById(R.id.search_box);
        sv.setQuery("bus", false);
        AppStart.settle(2000);
        dump("TADDQ", a);
    }

    @Test
    public void topicDashboard() {
        AppStart.signIn("alice", "alice-pass");
        Activity a = Robolectric.buildActivity(done.lumi.activity.TopicDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), done.lumi.activity.TopicDashboardActivity.class)).setup().get();
        AppStart.settle(3000);
        dump("TDASH", a);
    }

    @Test
    public void topicDashboardEmpty() {
        AppStart.signIn("carol", "carol-pass");
        Activity a = Robolectric.buildActivity(done.lumi.activity.TopicDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), done.lumi.activity.TopicDashboardActivity.class)).setup().get();
        AppStart.settle(3000);
        dump("TDASHE", a);
    }

    @Test
    public void publisherDashboard() {
        AppStart.signIn("bob", "bob-pass");
        PublisherDashboardActivity a = Robolectric.buildActivity(PublisherDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherDashboardActivity.class)).setup().get();
        AppStart.settle(3000);
        dump("PDASH", a);
        a.mSearchView.setIconified(false);
        a.mSearchView.setQuery("north", false);
        AppStart.settle(2000);
        dump("PDASHQ", a);
    }

    @Test
    public void publisherDashboardEmpty() {
        AppStart.signIn("carol", "carol-pass");
        PublisherDashboardActivity a = Robolectric.buildActivity(PublisherDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherDashboardActivity.class)).setup().get();
        AppStart.settle(3000);
        dump("PDASHE", a);
    }

    @Test
    public void siteAndTopic() {
        AppStart.signIn("bob", "bob-pass");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), done.lumi.timeline.SiteActivity.class);
        i.putExtra("site", new done.lumi.api.data.Site("www.brightwire.example", "Brightwire"));
        Activity a = Robolectric.buildActivity(done.lumi.timeline.SiteActivity.class, i).setup().get();
        AppStart.settle(3000);
        dump("SITE", a);
        i = new Intent(RuntimeEnvironment.getApplication(), done.lumi.timeline.TopicActivity.class);
        i.putExtra("topic", (android.os.Parcelable) new done.lumi.api.data.Topic("science", "Science"));
        a = Robolectric.buildActivity(done.lumi.timeline.TopicActivity.class, i).setup().get();
        AppStart.settle(3000);
        dump("TOPIC", a);
    }
}
