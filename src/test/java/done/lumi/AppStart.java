package done.lumi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import done.lumi.api.requests.TokenRequest;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.server.ApiServer;

/** Starts the app as a person would, under Robolectric, against the API stand-in. */
public final class AppStart {
    private AppStart() {}

    /** Starts the API stand-in and points the app's `api_url` setting at it. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", server.url()).commit();
        // No ad-id service on this machine: the Facebook SDK that activities start must find none
        // rather than a connection without a binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return server;
    }

    /** Runs the main looper for about the given time, with real pauses so Volley's threads can answer. */
    public static void settle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < deadline);
    }

    /** Runs the main looper until the condition holds, for at most the given time; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle(50);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity the intent names, waiting up to the given time for it to start another. */
    public static Activity launch(Intent intent, long waitMillis) throws ClassNotFoundException {
        Activity activity = null;
        for (int hops = 0; intent != null && intent.getComponent() != null && hops < 10; hops++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            long deadline = System.currentTimeMillis() + waitMillis;
            while (intent == null && System.currentTimeMillis() < deadline) {
                settle(100);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        return activity;
    }

    /** Signs in as a seeded user as LoginActivity does: the server's tokens go into the app's account. */
    public static void signIn(String username, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        LumiApplication.getInstance().createApi().requestAuthToken(username, password, result::set, result::set);
        for (long deadline = System.currentTimeMillis() + 10_000; result.get() == null && System.currentTimeMillis() < deadline; ) {
            settle(50);
        }
        TokenRequest.AuthDetails details = (TokenRequest.AuthDetails) result.get();
        LumiAuth.createAccount(RuntimeEnvironment.getApplication(), details.username, details.accessToken, details.ghostToken, false);
        ProfilePreferences.saveProfile(RuntimeEnvironment.getApplication(), details.userId, details.username);
    }

    /** The launcher's intent, as the system sends it, with an optional data URI (a story or profile link). */
    public static Intent launcher(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), done.lumi.activity.LaunchActivity.class);
        if (uri == null || uri.isEmpty()) {
            return intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(uri));
    }
}
