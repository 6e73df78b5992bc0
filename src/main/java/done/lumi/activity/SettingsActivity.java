/*
 * Hosts the settings screen: a toolbar and navigation drawer set up through BurgerHelper and
 * DrawerHelper, with PrefsFragment placed into settings_content. On every resume the drawer is
 * disabled and the toolbar shows a back arrow that finishes the activity. onActivityResult hands
 * results on to the Twitter and Facebook login buttons if they are in the current view hierarchy.
 * PrefsFragment keeps its public-profile switch and location list disabled until the server
 * profile arrives. It then sends each change back through the API, mirroring the privacy flag in
 * ProfilePreferences.
 */
package done.lumi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import done.lumi.LumiApplication;
import done.lumi.R;
import done.lumi.analytics.Analytics;
import done.lumi.api.LumiApi;
import done.lumi.api.VolleyCacheUtils;
import done.lumi.api.data.UserRef;
import done.lumi.api.requests.ProfileRequest.ProfileResult;
import done.lumi.facebook.DefaultFacebookListener;
import done.lumi.layout.LayoutUtils;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.twitter.TwitterLoginView;
import done.lumi.utils.Views;

public class SettingsActivity extends LumiActivity {

    private Toolbar mToolbar;
    private BurgerHelper burgerHelper;
    private DrawerHelper drawerHelper;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = (Toolbar) Views.findView(this, R.id.toolbar_main);

        DrawerLayout drawer = (DrawerLayout) Views.findView(this, R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) Views.findView(this, R.id.nav_view);
        drawerHelper = new DrawerHelper(drawer, navigationView);
        burgerHelper = new BurgerHelper(this, getApi(), drawerHelper);
        burgerHelper.setupToolbar(mToolbar);

        burgerHelper.selectMenuItem(R.id.BURGER_SETTINGS);

        // replace without addToBackStack, so the back key finishes the activity instead of
        // removing the fragment.
        getSupportFragmentManager()
            .beginTransaction().replace(R.id.settings_content, new PrefsFragment())
            .commit();

        // One CallbackManager serves the whole activity and receives the Facebook results
        // forwarded in onActivityResult.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();

        burgerHelper.attachToolbar(mToolbar);

        // These steps run on every resume, after attachToolbar. Whatever navigation setup that
        // call applies is replaced by a back arrow that finishes the screen, with the drawer
        // unable to open.
        drawerHelper.setEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.lumi_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    final void onNavigationClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Activity context) {
        // The intent is built from the application context but started from the calling Activity,
        // so it opens in the caller's task.
        Intent intent = new Intent(LumiApplication.getContext(), SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to the login buttons shown in the preferences.
        TwitterLoginView loginButton = (TwitterLoginView) findViewById(R.id.twitter_login_button);
        // The button is looked up by id in the activity, so it is found only while the preference
        // layout showing it is on screen; otherwise the result is just logged.
        if (loginButton != null) {
            loginButton.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.w("Settings", "Twitter button could not be found.");
        }

        LoginButton facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        if (facebookLoginButton != null) {
            LumiApi api = LumiApplication.getInstance().createApi();
            // A new listener and API are registered on each result, always before the result is
            // dispatched to the callback manager.
            facebookLoginButton.registerCallback(callbackManager, new FacebookLoginListener(this, api));
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.w("Settings", "Facebook login button could not be found.");
        }
    }

    /**
     * Changes only the analytics category reported for logins made from settings; all other
     * behaviour comes from DefaultFacebookListener.
     */
    class FacebookLoginListener extends DefaultFacebookListener {
        FacebookLoginListener(Context context, LumiApi api) {
            super(context, api);
        }

        @Override
        public Analytics.Category getAnalyticsCategory() {
            return Analytics.Category.Settings;
        }
    }

    /**
     * The settings fragment.
     */
    @SuppressWarnings("deprecation")
    public static class PrefsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {

        private SwitchPreference publicProfilePref;
        private ListPreference locationPref;
        private LumiApi api;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be loaded before bindPreferences looks up keys in it, and binding comes
            // before the request so the callbacks find the fields set.
            addPreferencesFromResource(R.xml.prefs_main);
            initPreferences();
            bindPreferences();

            // Request profile from server.
            api = LumiApplication.getInstance().createApiWithOwner(getActivity(), this);
            api.getUserProfile(UserRef.ME,
                    this::onProfileLoaded,
                    this::onProfileError);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            api.cancelRequests();
        }

        final void onProfileLoaded(ProfileResult result) {
            // Update local cache of status.
            ProfilePreferences.forContext(getContext()).setPrivate(result.isPrivate);
            if(LayoutUtils.isSupportFragmentAlive(this)) {
                publicProfilePref.setEnabled(true);
                // The switch shows the inverse of isPrivate: a private profile leaves the switch
                // unchecked.
                publicProfilePref.setChecked(!result.isPrivate);

                locationPref.setEnabled(true);
                locationPref.setValue(result.location);
            }
        }

        final void onProfileError(VolleyError error) {
            // The location list stays disabled as set in bindPreferences, so neither setting can
            // be edited after a failed load.
            publicProfilePref.setEnabled(false);
        }

        private void initPreferences() {
        }

        private void bindPreferences() {
            // Public profile toggle
            ProfilePreferences profilePreferences = ProfilePreferences.forContext(getContext());
            // Both keys must match prefs_main.xml, and the casts must match the preference types
            // declared there.
            publicProfilePref = (SwitchPreference) findPreference("profile_is_public");
            // Starts from the locally cached flag, so the last known state shows while the control
            // is disabled.
            publicProfilePref.setChecked(!profilePreferences.isPrivate());
            publicProfilePref.setOnPreferenceChangeListener(this::onPublicProfileChanged);
            publicProfilePref.setEnabled(false); // Disabled until we've got data from the server.

            // Location(?)
            locationPref = (ListPreference) findPreference("user_location");
            locationPref.setEnabled(false); // Disabled until we've got data from the server.
            locationPref.setOnPreferenceChangeListener(this::onLocationChanged);
        }

        @SuppressLint("ShowToast")
        final boolean onPublicProfileChanged(Preference preference, Object newValue) {
            // The local flag is written before the request is sent; the error callback only shows
            // a toast.
            boolean checked = (Boolean) newValue;
            ProfilePreferences.forContext(getContext()).setPrivate(!checked);

            // Todo: disable this preference during loading?
            LumiApplication.getInstance()
                    .createApiWithOwner(getActivity(), this)
                    .updateProfileDetails(null, null, null, !checked, null,
                            PrefsFragment::onVisibilitySaved,
                            this::onVisibilitySaveError);
            // Returning true lets the switch keep and persist the new value; false would reject
            // the change.
            return true;
        }

        static void onVisibilitySaved(Boolean success) {
        }

        final void onVisibilitySaveError(VolleyError error) {
            // The response can arrive after the screen is closed, so the toast is shown only while
            // the activity is alive.
            if(LayoutUtils.isActivityAlive(getActivity())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            }
        }

        final boolean onLocationChanged(Preference preference, Object object) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The change listener runs before the list stores its new value, so this still reads
            // the previous location, or an empty string if none was ever stored.
            String oldLocation = sharedPreferences.getString("user_location", "");
            String newLocation = (String) object;
            if (!newLocation.equals(oldLocation)) {
                // A changed location drops the cached trending timeline from Volley's cache. An
                // unchanged value skips this but still sends the update below.
                VolleyCacheUtils.invalidateUrl(0, LumiApi.buildUrl("/1/timeline/trending"));
            }

            // Todo: disable this preference during loading?
            LumiApplication.getInstance()
                    .createApiWithOwner(getActivity(), this)
                    .updateProfileDetails(null, null, null, null, newLocation,
                            PrefsFragment::onLocationSaved,
                            this::onLocationSaveError);
            // Returning true lets the list store the chosen location under user_location.
            return true;
        }

        static void onLocationSaved(Boolean success) {
        }

        final void onLocationSaveError(VolleyError error) {
            if (LayoutUtils.isActivityAlive(getActivity())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
