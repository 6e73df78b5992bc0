package done.lumi.fragment.bricklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.preferences.LumiPreferences;
import done.lumi.server.ApiServer;
import done.lumi.timeline.LikeSkip;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists of liked stories on profiles: the own saved likes, and another user's likes. */
@RunWith(RobolectricTestRunner.class)
public class TimelinesTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppStart.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ProfileActivity openProfile(Intent intent) {
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The stories of the profile's list, top down, once the list shows the given number. */
    private static String[] titles(ProfileActivity profile, int count) {
        assertTrue(AppStart.until(() -> list(profile) != null && list(profile).getAdapter().getItemCount() == count, 10_000));
        RecyclerView list = list(profile);
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            titles[i] = ((TextView) holder.itemView.findViewById(R.id.feed_card_title)).getText().toString();
        }
        return titles;
    }

    private static RecyclerView list(ProfileActivity profile) {
        Fragment container = profile.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Fragment bricks = container == null ? null : container.getChildFragmentManager().findFragmentById(R.id.bricksContainer);
        return bricks == null || bricks.getView() == null ? null : (RecyclerView) bricks.getView().findViewById(R.id.recycler_view);
    }

    private static void like(String id) {
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getBrick(id, result::set, result::set);
        assertTrue(AppStart.until(() -> result.get() != null, 10_000));
        LikeSkip.like(LumiApplication.getInstance().createApi(), TimelineType.Personal, (Brick) result.get(), () -> {});
        LumiPreferences.forContext(RuntimeEnvironment.getApplication()).incrementPendingLikesCount();
        AppStart.settle(50);
    }

    @Test
    public void theOwnProfileListsTheSavedLikesNewestFirst() {
        AppStart.signIn("alice", "alice-pass");
        like("p37");
        like("p02");

        ProfileActivity profile = openProfile(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));

        assertEquals("City buses switch to open timetable data", titles(profile, 2)[0]);
        assertEquals("Glacier retreat measured with old postcards", titles(profile, 2)[1]);
        assertEquals(0, LumiPreferences.forContext(profile).getPendingLikesCount());
    }

    @Test
    public void anotherUsersProfileListsTheirLikesFromTheServerNewestFirst() {
        AppStart.signIn("carol", "carol-pass");

        ProfileActivity profile = openProfile(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userId", 2));

        String[] titles = titles(profile, 4);
        assertEquals("Climbing wall built inside an old water tower", titles[0]);
        assertEquals("City buses switch to open timetable data", titles[3]);
    }
}
