package done.lumi.slidingpanel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import done.lumi.R;
import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.data.Comment;
import done.lumi.view.viewholder.CommentPanelViewHolder;
import done.lumi.view.viewholder.NoResultsViewHolder;
import done.lumi.view.viewholder.RecyclingViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Comment list for the panel's current brick; it starts with one loading row of type 1, so the
 * list is never empty until comments arrive.
 */
class SlidingUpPanelFragment$CommentPanelAdapter extends SimpleRecyclingAdapter {
        final SlidingUpPanelFragment fragment;

        private final Activity activity;
        private final LumiApi commentApi, likesApi;

        private Brick brick;

        private boolean loaded;

        private int highlightedPosition = -1;

        SlidingUpPanelFragment$CommentPanelAdapter(SlidingUpPanelFragment fragment, Activity activity, LumiApi commentApi, LumiApi likesApi) {
            super(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.loading))));
            this.fragment = fragment;
            this.activity = activity;
            this.commentApi = commentApi;
            this.likesApi = likesApi;
        }

        // View type 0 is a comment row, 1 is the placeholder / no results row
        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            final RecyclingViewHolder holder;
            switch (type) {
                case 0: {
                    View view = CommentPanelViewHolder.inflate(inflater, parent);
                    // Brick and highlighted position are read when the holder is made, so call
                    // setBrick and setHighlightedPosition before rows are created for them to
                    // apply.
                    holder = new CommentPanelViewHolder(view, activity, commentApi, likesApi, fragment, brick, highlightedPosition);
                    break;
                }
                case 1: {
                    View view = NoResultsViewHolder.inflate(inflater, parent);
                    holder = new NoResultsViewHolder(view, activity);
                    break;
                }
                default: {
                    throw new RuntimeException("Invalid view type");
                }
            }

            return holder;
        }

        void setHighlightedPosition(int position) {
            this.highlightedPosition = position;
        }

        void setBrick(Brick brick) {
            // A new brick drops the old comments and resets loaded to false until setComments runs
            // again.
            this.brick = brick;
            showPlaceholder();
        }

        boolean isEmptyOrPlaceholder() {
            // True when there are no rows or only the single loading or empty-state row, which
            // setComments then replaces instead of appending to.
            return items.isEmpty() || (items.size() == 1 && getItemViewType(0) == 1);
        }

        void setComments(List<RecyclingViewHolder.ListItem> comments) {
            // Marked loaded even for an empty page; an empty list leaves the current rows,
            // including the loading row, in place.
            loaded = true;
            if (!comments.isEmpty()) {
                if (isEmptyOrPlaceholder()) setItems(comments);
                else addItems(comments);
            }
        }

        boolean isLoaded() {
            return loaded;
        }

        Date getLastCommentDate() {
            // Date zero stands for "no comments yet", so a fetch after this date gets everything.
            if (isEmptyOrPlaceholder()) return new Date(0);

            // Assumes every type 0 row carries a Comment as its value, with the newest last.
            Comment last = (Comment) items.get(items.size() - 1).value;
            return (last == null) ? new Date(0) : last.date;
        }

        private void showPlaceholder() {
            setItems(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.loading))));
            loaded = false;
        }

        void showEmptyState() {
            setItems(Collections.singletonList(new RecyclingViewHolder.ListItem(1, fragment.getString(R.string.empty_no_comments_message))));
        }
    }
