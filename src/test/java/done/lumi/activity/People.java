package done.lumi.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.AppStart;
import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.api.data.User;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.FollowsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** What lists of people show, and whom the signed-in user follows. */
final class People {
    private People() {}

    /** The names the person rows under root show, in layout order. */
    static List<String> names(View root) {
        return texts(root, R.id.nameView);
    }

    /** The text of each TextView with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /** The section titles of the list root: its rows that are a bare text. */
    static List<String> headers(View root) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i) instanceof TextView) {
                headers.add(((TextView) ((ViewGroup) root).getChildAt(i)).getText().toString());
            }
        }
        return headers;
    }

    /** The row under root that shows this name. */
    static View row(View root, String name) {
        for (View view = find(root, name); view != null; view = (View) view.getParent()) {
            if (view.getParent() instanceof android.support.v7.widget.RecyclerView) {
                return view;
            }
        }
        throw new AssertionError("No row for " + name);
    }

    /** The ids the signed-in user follows, as the server holds them. */
    static List<Integer> followedIds() {
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().getUserFollows(UserRef.ME, result::set, result::set);
        assertTrue(AppStart.until(() -> result.get() != null, 10_000));
        List<Integer> ids = new ArrayList<>();
        for (User user : ((FollowsRequest.FollowsResult) result.get()).following) {
            ids.add(user.id);
        }
        return ids;
    }

    private static View find(View view, String name) {
        if (view.getId() == R.id.nameView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
