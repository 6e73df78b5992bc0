package done.lumi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import done.lumi.server.ApiServer;

/** Starts the app as a person would, under Robolectric, against the API stand-in. */
public final class AppStart {
    private AppStart() {}

    /** Starts the API stand-in and points the app's `api_url` setting at it. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", server.url()).commit();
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

    /** The launcher's intent, as the system sends it, with an optional data URI (a story or profile link). */
    public static Intent launcher(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), done.lumi.activity.LaunchActivity.class);
        if (uri == null || uri.isEmpty()) {
            return intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(uri));
    }
}
