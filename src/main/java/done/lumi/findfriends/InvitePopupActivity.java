/*
 * Shows a list of contact invite suggestions loaded from the server, lets the user pick which ones
 * to invite, and hands a result back to the caller. onCreate builds the views with the invite
 * button disabled and the loading state shown, then requests the suggestions. onSuggestionsLoaded
 * fills the adapter with a share row followed by the email invite rows and selects all of them.
 * The adapter reports selection changes through the SelectionStateListener callbacks, which update
 * the button label and switch the select-all text between selecting and deselecting. Pressing
 * invite passes the selection to MassInviter, whose completion callback finishes the activity with
 * a result code based on the count.
 */
package done.lumi.findfriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.activity.LumiActivity;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.data.UserSuggestions;
import done.lumi.api.requests.UserSuggestionsRequest;
import done.lumi.utils.Views;
import done.lumi.view.RecyclerViewWithEmpty;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvitePopupActivity extends LumiActivity implements InviteSuggestionsAdapter.SelectionStateListener {

    private RecyclerViewWithEmpty recyclerView;
    private View loadingView;
    private View emptyView;
    private InviteSuggestionsAdapter suggestionsAdapter;
    private Button inviteButton;
    private LumiApi api;
    private TextView selectAllText;
    private TextView skipText;
    /**
     * Created in onCreate; onResume forwards each resume to it, so it must exist before the first
     * onResume.
     */
    private MassInviter massInviter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_popup);

        recyclerView = Views.findActivityViewById(this, R.id.recyclerView);
        emptyView = Views.findActivityViewById(this, R.id.emptyView);
        inviteButton = Views.findActivityViewById(this, R.id.inviteButton);
        // The label starts at zero and the button stays disabled until the adapter reports a
        // nonzero count through onSelectionCountChanged.
        inviteButton.setText(getString(R.string.invite_button, 0));
        inviteButton.setOnClickListener(this::onInviteClicked);
        inviteButton.setEnabled(false);
        selectAllText = Views.findActivityViewById(this, R.id.selectAllText);
        skipText = Views.findActivityViewById(this, R.id.skipText);
        skipText.setOnClickListener(this::onSkipClicked);
        loadingView = Views.findActivityViewById(this, R.id.loadingView);

        recyclerView.setEmptyView(emptyView);
        // Starts with an empty list so the recycler can be attached before any data arrives;
        // onSuggestionsLoaded replaces the items through setItems.
        suggestionsAdapter = new InviteSuggestionsAdapter(this, this, LumiApplication.getInstance().getImageManager(), Collections.emptyList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(suggestionsAdapter);
        selectAllText.setOnClickListener(this::onSelectAllPressed);

        // Must run after every view field above is assigned, because setLoading touches all of
        // them; it hides the list and button and disables select-all and skip until the request
        // answers.
        setLoading(true);

        massInviter = new MassInviter(this);
        
        // Requests go through an api owned by this activity, and onDestroy calls cancelRequests on
        // it.
        api = LumiApplication.getInstance().createApiWithOwner(this, this);
        api.getOtherContactSuggestions(this::onSuggestionsLoaded, this::onSuggestionsError);
    }

    final void onInviteClicked(View v) {
        inviteSelected();
    }

    final void onSkipClicked(View v) {
        finishWithCount(0);
    }

    final void onSelectAllPressed(View v) {
        suggestionsAdapter.selectAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        massInviter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.cancelRequests();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        selectAllText.setEnabled(!loading);
        skipText.setEnabled(!loading);

        // The empty view is forced hidden while loading so it cannot show over the spinner; when
        // loading ends, notifyDataSetChanged refreshes the rows.
        if (loading) emptyView.setVisibility(View.GONE);
        else suggestionsAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the suggestions are loaded from the server
     */
    final void onSuggestionsLoaded(UserSuggestionsRequest.Result result) {
        UserSuggestions<UserSuggestions.InviteSuggestion> suggestions = result.inviteSuggestions;
        // Capacity is one share row plus one per suggestion. The list still grows if
        // buildEmailInviteItems returns more items.
        List<RecyclingViewHolder.ListItem> items = new ArrayList<>(suggestions.size() + 1);
        // The share row sits at position 0 with a null value; selectAll only picks TYPE_FRIENDS
        // rows with a value, so it is never selected.
        items.add(new RecyclingViewHolder.ListItem(InviteSuggestionsAdapter.TYPE_FB_AND_TWITTER, null));
        items.addAll(FindFriendsUtils.buildEmailInviteItems(this, suggestions));
        suggestionsAdapter.setItems(items);

        // Runs after setItems so the notifyDataSetChanged inside setLoading draws the new rows.
        setLoading(false);

        FindFriendsUtils.sendSuggestionCounts(Analytics.Action.DisplayedInviteSuggestions, suggestions);

        // Everything starts selected. selectAll reports the count, which enables the button, and
        // then calls onAllSelected, which turns the text into deselect all.
        suggestionsAdapter.selectAll();
    }

    /**
     * Called when there's a problem loading the suggestions from the server
     */
    final void onSuggestionsError(VolleyError error) {
        Log.w("InvitePopupActivity", "Cannot fetch invite suggestions.", error);
        setLoading(false);
        // setLoading(false) has just made the button visible, so it is hidden again because there
        // is nothing to invite.
        inviteButton.setVisibility(View.GONE);

        Toast.makeText(this, R.string.filter_done_fetching_error, Toast.LENGTH_SHORT).show();

        Tracker tracker = LumiApplication.getInstance().getTracker();
        String label;
        // With a server response the status code goes into the label, for example "suggestions
        // failed - 500"; timeouts and connection errors have no response.
        if (error.networkResponse != null) label = "suggestions failed - " + error.networkResponse.statusCode;
        else label = "suggestions failed (no response)";
        Analytics.eventTracker(tracker, Analytics.Category.Errors, Analytics.Action.FindFriends, label).send();
    }

    /**
     * Called when the user pressed the invite button
     */
    private void inviteSelected() {
        final List<UserSuggestions.InviteSuggestion> suggestions = suggestionsAdapter.getSelectedSuggestions();
        // The list is captured in a final local so the completion callback counts exactly the
        // suggestions handed to the dialog.
        massInviter.showInviteAllDialog(suggestions, () -> onInvitesSent(suggestions), true);
    }

    final void onInvitesSent(List suggestions) {
        finishWithCount(suggestions.size());
    }

    private void finishWithCount(int count) {
        // A count of zero, as from skip, yields RESULT_CANCELED; any positive count yields
        // RESULT_OK.
        setResult(count > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Started for a result so the caller can read the code set by finishWithCount.
     */
    public static void start(Activity from, int requestCode) {
        Intent intent = new Intent(from, InvitePopupActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        inviteButton.setText(getString(R.string.invite_button, count));
        // Invite is enabled only while at least one row is selected.
        inviteButton.setEnabled(count != 0);
    }

    @Override
    public void onAllSelected() {
        // The same text view is reused, so its click listener is swapped along with its label.
        selectAllText.setOnClickListener(this::onDeselectAllClicked);
        selectAllText.setText(R.string.deselect_all);
    }

    final void onDeselectAllClicked(View v) {
        suggestionsAdapter.clearSelection();
    }

    @Override
    public void onNoneSelected() {
        selectAllText.setOnClickListener(this::onSelectAllRequested);
        selectAllText.setText(R.string.select_all);
    }

    final void onSelectAllRequested(View view) {
        suggestionsAdapter.selectAll();
    }
}
