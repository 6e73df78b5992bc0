/*
 * Builds a back-arrow toolbar over a two-page ViewPager and links a TabLayout to it, so the tabs
 * and pages stay in step. Page order lives in the inner adapter: position 0 is follow suggestions
 * and position 1 is invites, and getItem and getPageTitle must keep the same order. The start
 * method opens the screen plainly; startForResult lets the caller receive onActivityResult under
 * its request code.
 */
package done.lumi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import done.lumi.R;
import done.lumi.findfriends.FollowSuggestionsFragment;
import done.lumi.findfriends.InviteSuggestionsFragment;

/**
 * Two tabs: people to follow (FollowSuggestionsFragment) and people to invite
 * (InviteSuggestionsFragment).
 */
public class FindFriendsActivity extends LumiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.friends_find_friends_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        ViewPager pager = (ViewPager) findViewById(R.id.tab_pager);
        // The adapter gets the activity's support fragment manager, which holds the page fragments
        // it creates.
        pager.setAdapter(new FindFriendsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page, titled by getPageTitle, so the tabs
        // follow the adapter's order and count.
        tabs.setupWithViewPager(pager);
    }

    /**
     * Finishing returns to the activity that started this one, which may be waiting for a result.
     */
    final void onBackClicked(View view) {
        finish();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FindFriendsActivity.class));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FindFriendsActivity.class), requestCode);
    }

    /**
     * getItem is called only when the fragment for a page is not already in the fragment manager,
     * so each call must return a new fragment.
     */
    private class FindFriendsPagerAdapter extends FragmentPagerAdapter {

        FindFriendsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the invite page; getCount keeps positions to 0 and
            // 1.
            return position == 0 ? new FollowSuggestionsFragment() : new InviteSuggestionsFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled for follow suggestions and position 1 for invites, matching
            // getItem.
            return getString(position == 0 ? R.string.title_follow_suggestions : R.string.menu_invite_friends);
        }
    }
}
