/*
 * Opens the digest screen for the user of the AppStart rule and checks that the list holds five
 * stories and that the second one has the expected title. Tapping that story must show the reader
 * on the same story, and back must hide the reader again.
 */
package done.lumi.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice's digest: the newest five of her science and travel stories. */
@RunWith(RobolectricTestRunner.class)
public class TimelineDigestActivityTest {
    @Rule
    public final AppStart start = new AppStart("alice");

    @Test
    public void showsTheDigestAndReadsATappedStoryInThePanel() {
        TimelineDigestActivity activity = Robolectric.buildActivity(TimelineDigestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineDigestActivity.class)).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.brick_list_view);
        // Waiting until position 1 is bound means at least two items have loaded before the count
        // is checked.
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Canal boats for hire by the hour", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.title).performClick();
        View reader = activity.findViewById(R.id.reader);
        AppStart.waitFor(() -> reader.getVisibility() == View.VISIBLE);
        // The pager's current item must equal the tapped adapter position, 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.reader_pager)).getCurrentItem());

        activity.onBackPressed();
        // Back is expected to make the reader INVISIBLE, not GONE.
        AppStart.waitFor(() -> reader.getVisibility() == View.INVISIBLE);
    }
}
