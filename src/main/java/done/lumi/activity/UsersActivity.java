/*
 * Lists a set of users, each optionally paired with a reaction action, from data passed in the
 * launching intent. onCreate reads the title, an optional screen name and the "users" and
 * "actions" lists from the extras. It checks that the lists have the same size, pairs them by
 * index into Reaction items and hands them to UserListAdapter, which shows each item in a
 * LumiReactionViewHolder. The toolbar back arrow and the home menu item both leave the screen.
 */
package done.lumi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import done.lumi.R;
import done.lumi.api.data.Reaction;
import done.lumi.api.data.Reaction.Action;
import done.lumi.api.data.User;
import done.lumi.utils.TwitterUtils;
import done.lumi.view.viewholder.RecyclingViewHolder;

import java.util.ArrayList;
import java.util.List;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import done.lumi.view.viewholder.LumiReactionViewHolder;
import done.lumi.view.viewholder.SimpleRecyclingAdapter;

/**
 * Shows a list of users and their {@link Reaction.Action}s for each user.
 */
public class UsersActivity extends LumiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        mToolbar.setNavigationOnClickListener(this::onBackClicked);

        String title;
        String screenName;
        List<User> userList;
        List<Reaction.Action> actionList;
        List<RecyclingViewHolder.ListItem> reactionList;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");

        // A missing "title" extra gives an empty toolbar title.
        mToolbar.setTitle(title == null ? "" : title);

        screenName = intent.getStringExtra("gaScreenName");
        if (screenName != null) {
            setScreenName(screenName);
        }

        // The "users" extra is required: a missing list makes userList null, and both the size
        // check and buildReactions call size() on it.
        userList = (List<User>) intent.getSerializableExtra("users");
        actionList = (List<Reaction.Action>) intent.getSerializableExtra("actions");
        // "actions" is optional, but when it is present it must match "users" one to one; for
        // example, 3 users with 2 actions throws here.
        if (actionList != null && userList.size() != actionList.size()) {
            throw new IllegalArgumentException("The users and actions lists must be the same size.");
        }

        // The "unknown" default is applied after setScreenName, so it only reaches the adapter and
        // its view holders.
        if (screenName == null) {
            screenName = "unknown";
        }

        // Construct the list of reactions.
        reactionList = buildReactions(userList, actionList);

        // Wire and launch regular recycler view.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        UsersActivity.UserListAdapter mAdapter = new UsersActivity.UserListAdapter(this, reactionList, screenName);
        mRecyclerView.setAdapter(mAdapter);
    }

    final void onBackClicked(View view) {
        finish();
    }

    /**
     * Given user and action lists construct the backing list of {@link Reaction}s.
     */
    private List<RecyclingViewHolder.ListItem> buildReactions(List<User> users, List<Reaction.Action> actions) {
        // Pairs users and actions by position, so users.get(i) gets actions.get(i). When actions
        // is null, every Reaction gets a null action. Each item uses view type 0, the only type
        // the adapter accepts.
        List<RecyclingViewHolder.ListItem> reactions = new ArrayList<>(users.size());
        for (int i = 0; i < users.size(); i++) {
            Reaction reaction;
            if(actions == null) {
                reaction = new Reaction(users.get(i), null);
            } else {
                reaction = new Reaction(users.get(i), actions.get(i));
            }
            reactions.add(new RecyclingViewHolder.ListItem(0, reaction));
        }
        return reactions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only the request and result codes; the returned intent isn't passed on.
        TwitterUtils.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is enabled but left empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The home item is consumed here and goes back through super.onBackPressed; other
            // items fall through to the default handling.
            case android.R.id.home:
                super.onBackPressed();
                retValue= true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    static class UserListAdapter extends SimpleRecyclingAdapter {

        private final Activity activity;
        private final String screenName;

        public UserListAdapter(Activity activity, List<RecyclingViewHolder.ListItem> data, String screenName) {
            super(data);
            this.activity = activity;
            this.screenName = screenName;
        }

        @Override
        public RecyclingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view;
            RecyclingViewHolder viewHolder;
            // Only view type 0 is supported; any other type throws, so every item given to this
            // adapter must use type 0, as buildReactions does.
            switch (viewType) {
                case 0:
                    view = LumiReactionViewHolder.inflate(layoutInflater, parent);
                    viewHolder = new LumiReactionViewHolder(view, activity, screenName, false);
                    break;
                default:
                    throw new RuntimeException("Invalid view type.");
            }


            return viewHolder;
        }

    }
}
