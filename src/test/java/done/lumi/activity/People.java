package done.lumi.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.R;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** What lists of people show, and whom the signed-in user follows. */
final class People {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private People() {}

    /** The names the person rows under root show, in layout order. */
    static List<String> names(View root) {
        return texts(root, R.id.nameView);
    }

    /** The text of each TextView with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // The root is checked before its children, so the walk is depth-first in layout order, and
        // a TextView passed as root yields its own text.
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /** The section titles of the list: its rows that are a bare text. */
    static List<String> headers(View list) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            // Only direct children of the list that are themselves a TextView count, so a person
            // row that wraps its texts in a layout is never taken for a header.
            if (((ViewGroup) list).getChildAt(i) instanceof TextView) {
                headers.add(((TextView) ((ViewGroup) list).getChildAt(i)).getText().toString());
            }
        }
        return headers;
    }

    /** The row of the list under root that shows this name. */
    static View row(View root, String name) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            // Only a direct child of a RecyclerView is returned, so the click lands on the whole
            // row and not on the name inside it. Null when no row shows the name.
            if (root instanceof RecyclerView && names(child).contains(name)) {
                return child;
            }
            View row = row(child, name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The ids the signed-in user follows, as the server holds them. */
    static List<Integer> followedIds() {
        // This reads the server rather than the screen, so a toggle counts only once the follow is
        // stored.
        FollowsRequest.FollowsResult follows = AppStart.answer((api, ok, error) -> api.getUserFollows(UserRef.ME, ok, error));
        return follows.following.stream().map(user -> user.id).collect(Collectors.toList());
    }
}
