/*
 * Base screen for lists of friend suggestions, which subclasses specialise. On view creation it
 * builds the list with its empty view, action button and loading indicator. It then starts a
 * contact-suggestions request and shows the loading state. A successful result goes to the
 * subclass through onSuggestionsLoaded, which fills the list with showSuggestions and setLoading.
 * A failure ends loading, hides the button, shows a toast and logs an analytics event. Requests
 * still pending are cancelled in onDestroy.
 */
package done.lumi.findfriends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.view.RecyclerViewWithEmpty;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.Collections;
import java.util.List;

public abstract class SuggestionsRecyclerFragment extends Fragment {

    private RecyclerViewWithEmpty recyclerView;
    private FollowSuggestionsAdapter adapter;
    private View loadingView;
    private View emptyView;
    private Button actionButton;
    private LumiApi api;

    /**
     * Package-private, so subclasses must live in this package.
     */
    SuggestionsRecyclerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageManager imageManager = LumiApplication.getInstance().getImageManager();
        View root = inflater.inflate(R.layout.following_suggestions_items, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Starts with no items until showSuggestions supplies them.
        adapter = new FollowSuggestionsAdapter(getActivity(), imageManager, Collections.emptyList());

        emptyView = root.findViewById(R.id.empty_container);
        recyclerView = (RecyclerViewWithEmpty) root.findViewById(R.id.suggestions_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        // Turning off change animations stops updated rows from cross-fading.
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        actionButton = (Button) root.findViewById(R.id.action_button);

        loadingView = root.findViewById(R.id.loading_container);
        
        // A new request is issued each time the view is created, owned by both the activity and
        // this fragment.
        api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);
        api.getContactSuggestions(o -> onSuggestionsLoaded(o), e -> onSuggestionsError(e));
        
        setLoading(true);

        return root;
    }

    /**
     * On success this class leaves the loading state on, so the subclass must call
     * setLoading(false) to reveal the list and button.
     */
    protected abstract void onSuggestionsLoaded(UserSuggestionsRequest.Result data);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops late responses from reaching views of a destroyed fragment.
        api.cancelRequests();
    }

    /**
     * Only valid after onCreateView, since emptyView is null before then.
     */
    protected void setEmptyMessage(int textResource) {
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(textResource);
    }

    protected void setActionButton(int textResource, View.OnClickListener onClickListener) {
        actionButton.setText(textResource);
        actionButton.setOnClickListener(onClickListener);
    }

    /**
     * Loading hides the list, button and empty view and shows the spinner. Leaving loading shows
     * the list and button again and refreshes the adapter.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading) {
            emptyView.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showSuggestions(List<RecyclingViewHolder.ListItem> items) {
        adapter.setItems(items);
    }
    
    protected FollowSuggestionsAdapter getAdapter() {
        return adapter;
    }

    /**
     * The button is hidden again because setLoading(false) has just made it visible. The label
     * carries the HTTP status, e.g. "suggestions failed - 500", or the no-response text when there
     * is no network response.
     */
    protected void onSuggestionsError(VolleyError error) {
        Log.w("SuggestionsRecycler", "Cannot fetch suggestions.", error);
        setLoading(false);
        actionButton.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.loading_error_message, Toast.LENGTH_SHORT).show();
        final String label = null != error.networkResponse ? 
            "suggestions failed - " + error.networkResponse.statusCode : "suggestions failed (no response)";
        Analytics.eventTracker(
            LumiApplication.getInstance().getTracker(),
            Analytics.Category.Errors, Analytics.Action.FindFriends, 
            label)
            .send();
    }
}
