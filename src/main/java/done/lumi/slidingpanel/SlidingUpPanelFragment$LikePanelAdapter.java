package done.lumi.slidingpanel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.view.viewholder.LikesPanelViewHolder;
import done.lumi.view.viewholder.NoResultsViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.List;

/**
 * Like list shown in the panel; rows are passed in whole, with no loading state of its own.
 */
class SlidingUpPanelFragment$LikePanelAdapter extends SimpleRecyclingAdapter {
        private final Activity activity;

        public SlidingUpPanelFragment$LikePanelAdapter(Activity activity, List<RecyclingViewHolder.ListItem> items) {
            super(items);
            this.activity = activity;
        }

        // View type 0 is a like row, 1 is the no results row
        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            final RecyclingViewHolder holder;
            switch (type) {
                case 0: {
                    View view = LikesPanelViewHolder.inflate(inflater, parent);
                    // Every like row gets the same fixed label string.
                    holder = new LikesPanelViewHolder(view, activity, "follow likes");
                    break;
                }
                case 1: {
                    View view = NoResultsViewHolder.inflate(inflater, parent);
                    holder = new NoResultsViewHolder(view, activity);
                    break;
                }
                default: {
                    // Only types 0 and 1 are valid; any other type fails at once rather than
                    // showing a blank row.
                    throw new RuntimeException("Invalid view type");
                }
            }

            return holder;
        }
    }
