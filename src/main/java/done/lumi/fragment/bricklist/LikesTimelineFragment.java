package done.lumi.fragment.bricklist;

import android.os.Bundle;

import done.lumi.api.data.UserRef;

/**
 * The stories a user liked, newest first; the user comes in the "userRef" argument.
 */
public class LikesTimelineFragment extends BrickListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "userRef" argument is required for this fragment.
        UserRef userRef = getArguments().getParcelable("userRef");
        // The customiser is set before the base onCreate runs; keep this order.
        setCustomiser(new LikesBrickListCustomiser(getActivity(), this, userRef));
        super.onCreate(savedInstanceState);
    }
}
