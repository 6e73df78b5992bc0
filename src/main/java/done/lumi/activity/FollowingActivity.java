/*
 * Shows the followed-users list through UsersActivity, differing from FollowersActivity only in
 * its title, menu resource and screen name.
 */
package done.lumi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import done.lumi.R;
import done.lumi.api.data.User;

import java.util.ArrayList;

public class FollowingActivity extends UsersActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.following_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_following, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    public void onMenuFindPeopleClicked(MenuItem item) {
        FindFriendsActivity.start(this);
    }

    public static Intent newIntent(Context context, ArrayList<User> users) {
        Intent intent = new Intent(context, FollowingActivity.class);
        intent.putExtra("gaScreenName", "following");
        // The screen name and user list travel as extras under "gaScreenName" and "users", so the
        // code that reads them must use the same keys.
        intent.putExtra("users", users);
        return intent;
    }
}
