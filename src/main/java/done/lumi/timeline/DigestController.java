/*
 * Loads the digest bricks through LumiApi and passes the outcome to the listeners held by
 * Controller through notifyListeners. loadDigest starts the request. Success hands the brick array
 * to onBricks, and failure hands the VolleyError to onError. SimpleListener has empty methods, so
 * a caller can override only the one it needs.
 */
package done.lumi.timeline;

import com.android.volley.VolleyError;

import done.lumi.api.LumiApi;
import done.lumi.api.data.Brick;
import done.lumi.api.requests.BricksRequest;
import done.lumi.utils.ControllerUtils.Controller;

public class DigestController extends Controller<DigestController.Listener> {
    private final LumiApi api;

    public DigestController(final LumiApi api) {
        this.api = api;
    }

    /**
     * Each call starts a new request, and each response notifies every listener present when it
     * arrives.
     */
    public void loadDigest() {
        api.getDigest(this::onBricksLoaded, this::onLoadError);
    }

    final void onBricksLoaded(final BricksRequest.BricksResult bricksResult) {
        notifyListeners(l -> l.onBricks(bricksResult.getBricks()));
    }

    final void onLoadError(final VolleyError error) {
        notifyListeners(l -> l.onError(error));
    }

    public interface Listener {
        void onBricks(Brick[] bricks);

        void onError(VolleyError error);
    }

    public static class SimpleListener implements Listener {
        @Override
        public void onBricks(final Brick[] bricks) {
        }

        @Override
        public void onError(final VolleyError error) {
        }
    }
}
