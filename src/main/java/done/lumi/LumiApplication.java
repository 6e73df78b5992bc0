package done.lumi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import done.lumi.activity.LaunchActivity;
import done.lumi.api.LumiApi;
import done.lumi.auth.LumiAccount;
import done.lumi.auth.LumiAuth;
import done.lumi.fragment.bricklist.ImageManager;
import done.lumi.pageaction.DismissSyncDb;
import done.lumi.pageaction.SavedSyncDb;
import done.lumi.preferences.LumiPreferences;
import done.lumi.usage.EventAnalytics;
import done.lumi.utils.TypefaceUtils;

import java.io.File;
import java.io.IOException;

import fr.nicolaspomepuy.apprate.AppRate;

/**
 * The application: holds the request queue and the objects built on it, the analytics trackers,
 * the current account's page action databases, and the reset flag that makes open activities
 * finish after the account is gone.
 */
public class LumiApplication extends Application {
    /**
     * Set in onCreate. Until then getInstance and getContext return null, so nothing may call them
     * earlier, for example from a static initialiser.
     */
    private static LumiApplication instance;

    private RequestQueue requestQueue;
    private ImageManager imageManager;
    private Tracker tracker;
    private Tracker secondaryTracker;
    private Tracker tertiaryTracker;
    private EventAnalytics eventAnalytics;
    private SavedSyncDb savedSyncDb;
    private DismissSyncDb dismissSyncDb;
    private AppRate appRate;
    private boolean resetNeeded;

    public static LumiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static LumiApplication from(Context context) {
        return (LumiApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything created from here on can reach getInstance and getContext.
        instance = this;

        FacebookSdk.sdkInitialize(getApplicationContext());
        TypefaceUtils.loadAllFonts(getAssets());

        LumiPreferences preferences = LumiPreferences.forContext(this);
        preferences.saveInstallationDateIfAbsent();
        preferences.incrementApplicationLaunchCount();
        appRate = new AppRate(this, 5, 7, new LumiAppRateListener());

        // With a null handler the callback runs on the main thread. With false it is not called at
        // registration, only on later changes. The listener is never removed and lives as long as
        // the process.
        AccountManager.get(this).addOnAccountsUpdatedListener(this::onAccountsUpdated, null, false);
    }

    final void onAccountsUpdated(Account[] accounts) {
        if (!LumiAuth.containsLumiAccount(accounts)) {
            // Runs before LaunchActivity starts, so the reset flag is already set and the old
            // account's databases are closed when the new task comes up.
            onAccountDeleted();
            // With no account left, the app starts over in a task of its own: LaunchActivity
            // routes to onboarding.
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * One queue for the whole process. The APIs, the image manager, the cache helpers and
     * onAccountDeleted's cache clearing all use this same instance.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Requests of this client are tagged with the application, so no owner cancels them.
     */
    public LumiApi createApi() {
        return new LumiApi(getRequestQueue(), this, this);
    }

    /**
     * Requests of this client are tagged with the owner, so LumiApi.cancelRequests or
     * LumiApi.cancelRequestsByTag(owner) drops them.
     */
    public LumiApi createApiWithOwner(Context context, Object owner) {
        return new LumiApi(getRequestQueue(), context, owner);
    }

    public LumiApi createApiForContext(Activity activity) {
        return createApiWithOwner(activity, activity);
    }

    public synchronized ImageManager getImageManager() {
        if (imageManager == null) {
            imageManager = new ImageManager(getRequestQueue(), getResources().getDisplayMetrics());
        }
        return imageManager;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("analytics");
        }
        return tracker;
    }

    /**
     * The tracker for notification, onboarding and sharing events.
     */
    public synchronized Tracker getSecondaryTracker() {
        if (secondaryTracker == null) {
            secondaryTracker = GoogleAnalytics.getInstance(this).newTracker("notifications");
        }
        return secondaryTracker;
    }

    /**
     * The tracker for API errors.
     */
    public synchronized Tracker getTertiaryTracker() {
        if (tertiaryTracker == null) {
            tertiaryTracker = GoogleAnalytics.getInstance(this).newTracker("errors");
        }
        return tertiaryTracker;
    }

    public synchronized EventAnalytics getEventAnalytics() {
        if (eventAnalytics == null) {
            try {
                // A failure to set up the events file reaches the caller as a RuntimeException.
                // The field stays null, so the next call tries again.
                eventAnalytics = EventAnalytics.create(createApi(), new File(getFilesDir(), "events"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return eventAnalytics;
    }

    /**
     * The saved pages of the current account; null while there is no account.
     */
    public synchronized SavedSyncDb getSavedSyncDb() {
        // Once opened, the database keeps the account name it was opened with until
        // onAccountDeleted drops it. The account lookup here only matters while the field is null.
        LumiAccount account = LumiAuth.getLumiAccount(this);
        if (savedSyncDb == null && account != null) {
            savedSyncDb = new SavedSyncDb(this, account.getAccount().name);
        }
        return savedSyncDb;
    }

    /**
     * The dismissed pages of the current account; null while there is no account.
     */
    public synchronized DismissSyncDb getDismissSyncDb() {
        LumiAccount account = LumiAuth.getLumiAccount(this);
        if (dismissSyncDb == null && account != null) {
            dismissSyncDb = new DismissSyncDb(this, account.getAccount().name);
        }
        return dismissSyncDb;
    }

    public AppRate getAppRate() {
        return appRate;
    }

    /**
     * Set by onAccountDeleted and kept true until clearResetNeeded.
     */
    public boolean isResetNeeded() {
        return resetNeeded;
    }

    /**
     * Marks the reset as handled: activities resumed from now on stay open.
     */
    public void clearResetNeeded() {
        resetNeeded = false;
    }

    /**
     * Drops the state of the account that is gone: its page action databases are closed (the
     * next account opens its own) and the responses cached for it are cleared. Every activity
     * resumed until the reset is handled finishes itself.
     */
    public synchronized void onAccountDeleted() {
        // Raised before anything is closed, so an activity resuming meanwhile already finishes.
        resetNeeded = true;
        if (savedSyncDb != null) {
            savedSyncDb.closeAsync();
            savedSyncDb = null;
        }
        if (dismissSyncDb != null) {
            dismissSyncDb.closeAsync();
            dismissSyncDb = null;
        }
        // Without this, the next account could be answered with responses cached for the old one.
        getRequestQueue().getCache().clear();
    }
}
