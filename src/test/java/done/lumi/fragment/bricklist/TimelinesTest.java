/*
 * Robolectric tests of the lists of liked stories in ProfileActivity, both for the signed-in
 * user's own profile and for a profile opened with a "userId" extra. The titles helper waits until
 * the nested RecyclerView holds the expected number of items, then binds each position into a
 * fresh view holder to read its title. Likes reach the server in two ways: through LikeSkip and
 * the saved-sync database, as a row's button does, or as actions posted straight to the server, as
 * another device would. The last test checks paging, where a list that was emptied in the cache
 * still fetches a second page.
 */
package done.lumi.fragment.bricklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.ProfileActivity;
import done.lumi.api.TimelineType;
import done.lumi.api.data.Brick;
import done.lumi.preferences.LumiPreferences;
import done.lumi.timeline.LikeSkip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lists of liked stories on profiles: the own saved likes, and another user's likes. */
@RunWith(RobolectricTestRunner.class)
public class TimelinesTest {
    @Rule
    public final AppStart start = new AppStart(null);
    private final LumiApplication app = LumiApplication.getInstance();

    /** The stories of the profile's list, top down, once the list shows the given number. */
    private static String[] titles(ProfileActivity profile, int count) {
        // list() returns null until the fragments and their views exist, so the null check must
        // come before the item count.
        AppStart.waitFor(() -> list(profile) != null && list(profile).getAdapter().getItemCount() == count);
        RecyclerView list = list(profile);
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            // Creating and binding a holder for each position reads every row without layout or
            // scrolling, including rows that would be off screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            titles[i] = ((TextView) holder.itemView.findViewById(R.id.feed_card_title)).getText().toString();
        }
        return titles;
    }

    private static RecyclerView list(ProfileActivity profile) {
        // The list sits two fragments deep: the container fragment holds a child fragment whose
        // view holds the RecyclerView, and a missing level at any depth gives null.
        Fragment container = profile.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Fragment bricks = container == null ? null : container.getChildFragmentManager().findFragmentById(R.id.bricksContainer);
        return bricks == null || bricks.getView() == null ? null : (RecyclerView) bricks.getView().findViewById(R.id.recycler_view);
    }

    /** Likes the story as a row's like button does. */
    private void like(String id) {
        Brick brick = AppStart.answer((api, ok, error) -> api.getBrick(id, ok, error));
        // The like goes through LikeSkip on the personal timeline, with a completion callback that
        // does nothing.
        LikeSkip.like(app.createApi(), TimelineType.Personal, brick, () -> {});
        // The pending count is raised by hand, and the first test expects it back at 0 after the
        // profile loads the saved likes.
        LumiPreferences.forContext(app).incrementPendingLikesCount();
        // Waiting until the saved-sync database holds the story keeps likes in order, so the next
        // like comes later.
        AppStart.waitFor(() -> app.getSavedSyncDb().isSaved(brick));
    }

    @Test
    public void theOwnProfileListsTheSavedLikesNewestFirst() {
        AppStart.signIn("alice");
        // A profile opened before any like shows the empty view once loading ends.
        ProfileActivity none = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        AppStart.waitFor(() -> none.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        like("p37");
        like("p02");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();

        String[] titles = titles(profile, 2);
        // p02 was liked last, so it heads the list.
        assertEquals("City buses switch to open timetable data", titles[0]);
        assertEquals("Glacier retreat measured with old postcards", titles[1]);
        assertEquals(0, LumiPreferences.forContext(profile).getPendingLikesCount());
    }

    @Test
    public void anotherUsersProfileListsTheirLikesFromTheServerNewestFirst() {
        AppStart.signIn("carol");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("userId", 2))
                .setup().get();

        // User 2 has four likes; only the first and last titles are checked, for their order.
        String[] titles = titles(profile, 4);
        assertEquals("Climbing wall built inside an old water tower", titles[0]);
        assertEquals("City buses switch to open timetable data", titles[3]);
    }

    /** Likes or unlikes the story on the server, as another device of the signed-in user does. */
    private static void act(String id, String action) {
        Brick brick = new Brick();
        brick.setId(id);
        AppStart.<Boolean>answer((api, ok, error) -> api.postBrickAction(brick, action, System.currentTimeMillis(), null, ok, error));
    }

    @Test
    public void aListLeftEmptyInTheCacheStillPagesOnWhenTheServerHasMore() {
        AppStart.signIn("carol");
        // Unliking these four first means the list opened with userId 3 loads empty the first
        // time.
        for (String id : new String[] {"p04", "p10", "p28", "p40"}) {
            act(id, "unlike");
        }
        Intent carolsLikes = new Intent(app, ProfileActivity.class).putExtra("userId", 3);
        ProfileActivity empty = Robolectric.buildActivity(ProfileActivity.class, carolsLikes).setup().get();
        AppStart.waitFor(() -> empty.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // Liking 21 stories, p01 to p21, gives one more than the first page of 20 asked for below.
        for (int i = 1; i <= 21; i++) {
            act(String.format("p%02d", i), "like");
        }

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, carolsLikes).setup().get();

        // Showing the last of the first 20 asks for the next page, which brings the 21st.
        titles(profile, 20);
        // After 20 rows show, the list must grow to 21 without any further action from the test.
        titles(profile, 21);
    }
}
