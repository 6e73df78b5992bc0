package done.lumi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import done.lumi.api.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the users who liked a brick, in the order given.
 */
public class LikesView extends TextView {
    public LikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null clears the view.
     */
    public void setLikes(List<User> likes) {
        if (likes == null) {
            setText("");
            return;
        }
        List<String> names = new ArrayList<>(likes.size());
        for (User user : likes) {
            names.add(user.name);
        }
        // Names are joined with a comma and a space, so A and B give "A, B". An empty list gives
        // empty text.
        setText(TextUtils.join(", ", names));
    }
}
