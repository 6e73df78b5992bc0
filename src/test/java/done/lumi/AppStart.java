package done.lumi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import done.lumi.activity.LaunchActivity;
import done.lumi.api.LumiApi;
import done.lumi.api.requests.TokenRequest;
import done.lumi.auth.LumiAuth;
import done.lumi.preferences.ProfilePreferences;
import done.lumi.server.ApiServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A rule that runs the API stand-in for each test, the app pointed at it; and the app's start as a person makes it. */
public final class AppStart extends ExternalResource {
    private final String user;
    public ApiServer server;

    /** With a seeded user (password: the name and "-pass") signed in, or none if null. */
    public AppStart(String user) {
        this.user = user;
    }

    @Override
    protected void before() {
        // No ad-id service on this machine: the Facebook SDK that activities start must find none
        // rather than a connection without a binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The server starts before sign-in, because signIn asks this server for tokens.
        start();
        if (user != null) {
            signIn(user);
        }
    }

    @Override
    protected void after() {
        // Requests still under way answer nothing into the next test.
        RequestQueue queue = LumiApplication.getInstance().getRequestQueue();
        // The filter matches every request, so none is left to answer later.
        queue.cancelAll(request -> true);
        queue.stop();
        // The queue is stopped before the server, so nothing new is sent to a stopped server.
        server.stop();
    }

    /** Starts a new stand-in, which knows none of the tokens handed out before, and points the app at it. */
    public void start() {
        server = ApiServer.start();
        pointAt(server.url());
    }

    /** Sets the app's `api_url` setting, which LumiApi reads for each request. */
    public static void pointAt(String url) {
        // commit rather than apply, so the setting is written before the next request reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("api_url", url).commit();
    }

    /** Signs in as a seeded user as LoginActivity does: the server's tokens go into the app's account. */
    public static void signIn(String username) {
        TokenRequest.AuthDetails details = answer((api, ok, error) -> api.requestAuthToken(username, username + "-pass", ok, error));
        // Stores the tokens the server returned, so the app's own requests go out signed in.
        LumiAuth.createAccount(RuntimeEnvironment.getApplication(), details.username, details.accessToken, details.ghostToken, false);
        ProfilePreferences.saveProfile(RuntimeEnvironment.getApplication(), details.userId, details.username);
    }

    /** A request through the app's API. */
    public interface Call<T> {
        void send(LumiApi api, Response.Listener<T> listener, Response.ErrorListener errorListener);
    }

    /** Whether each request the app has sent is answered and its answer handled. */
    public static boolean requestsDone() {
        AtomicInteger underWay = new AtomicInteger();
        // cancelAll only serves to visit each queued request. The filter counts it and returns
        // false, so nothing is cancelled.
        LumiApplication.getInstance().getRequestQueue().cancelAll(request -> underWay.incrementAndGet() < 0);
        // Zero means the queue holds no request still under way.
        return underWay.get() == 0;
    }

    /**
     * Once the app's own requests are done, sends the request as the app does but past its cache:
     * gives what the server holds now, the result or the VolleyError.
     */
    @SuppressWarnings("unchecked")
    public static <T> T answer(Call<T> call) {
        waitFor(AppStart::requestsDone);
        // A separate queue with NoCache, so the answer comes from the server and not from a cached
        // reply.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // Started here and stopped in finally, so its threads end even when waitFor fails.
        queue.start();
        try {
            AtomicReference<Object> answer = new AtomicReference<>();
            // Both listeners store into one reference, so whichever comes first, the result or the
            // VolleyError, is returned; a mismatched T fails at the caller's cast.
            call.send(new LumiApi(queue, RuntimeEnvironment.getApplication(), queue), answer::set, answer::set);
            // A null result is indistinguishable from no answer, so this wait would time out.
            waitFor(() -> answer.get() != null);
            return (T) answer.get();
        } finally {
            queue.stop();
        }
    }

    /** Runs the main looper for about the given time, with real pauses so Volley's threads can answer. */
    public static void settle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        do {
            // idleFor moves the looper's clock 50 ms per turn, which is more than the real time
            // that passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real pause gives Volley's threads time to post their responses to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < deadline);
    }

    /** Runs the work on a thread of its own, as an IntentService does, while the main looper answers. */
    public static void aside(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        // The test thread keeps running the main looper meanwhile, so work that posts to it and
        // waits can finish.
        waitFor(() -> !thread.isAlive());
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each settle, so one that already holds returns at once.
        for (long deadline = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); settle(20)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }

    /**
     * Launches the app as the system does, with an optional story or profile link, and builds each
     * activity it starts in turn: up to one of the given class, or with none given, one that starts
     * nothing in 3 s.
     */
    public static Activity launch(String uri, Class<? extends Activity> reach) throws ClassNotFoundException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // A null or empty uri starts the app as the launcher does; otherwise a VIEW intent carries
        // the link.
        intent = uri == null || uri.isEmpty() ? intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        Activity activity = null;
        // Stops after 10 hops, or when the next intent names no component.
        for (int hops = 0; intent != null && intent.getComponent() != null && hops < 10; hops++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Only an exact class match stops here; a subclass of reach does not.
            if (activity.getClass() == reach) {
                break;
            }
            // With no target, 3 s without a new start counts as arrival; with a target, up to 20 s
            // is allowed per hop.
            long deadline = System.currentTimeMillis() + (reach == null ? 3000 : 20_000);
            // Polls for the next started activity while the looper runs.
            for (intent = null; intent == null && System.currentTimeMillis() < deadline; settle(20)) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // The last activity built, which may not be of class reach if the chain ended early.
        return activity;
    }
}
