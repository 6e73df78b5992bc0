package done.lumi.view.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import done.lumi.view.RecyclerViewWithEmpty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclingAdapterTest {

    static class ValueHolder extends RecyclingViewHolder<String> {
        String bound;

        ValueHolder(View view, Activity activity) {
            super(view, activity);
        }

        @Override
        public void bind(String value) {
            bound = value;
        }
    }

    static class Adapter extends SimpleRecyclingAdapter {
        RecyclingViewHolder extraBound;

        Adapter(List<RecyclingViewHolder.ListItem> items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ValueHolder(new View(parent.getContext()), null);
        }

        @Override
        public void onBindViewHolder(RecyclingViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            extraBound = holder;
        }
    }

    @Test
    public void emptyViewShowsOnlyWhileTheAdapterIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerViewWithEmpty list = new RecyclerViewWithEmpty(context);
        View emptyView = new View(context);
        list.setEmptyView(emptyView);
        Adapter adapter = new Adapter(Collections.emptyList());
        list.setAdapter(adapter);

        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        List<RecyclingViewHolder.ListItem> items = new ArrayList<>();
        items.add(new RecyclingViewHolder.ListItem(0, "a"));
        adapter.setItems(items);
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        adapter.clearItems();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    @Test
    public void bindingReachesTheHolderAndTheSubclassOverride() {
        Adapter adapter = new Adapter(Collections.singletonList(new RecyclingViewHolder.ListItem(0, "title")));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.onBindViewHolder(holder, 0);

        assertEquals("title", ((ValueHolder) holder).bound);
        assertSame(holder, adapter.extraBound);
    }
}
