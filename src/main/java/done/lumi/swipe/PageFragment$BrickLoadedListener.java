package done.lumi.swipe;

import done.lumi.api.data.Brick;

/**
 * Callback fired once a Brick has finished loading.
 */
public interface PageFragment$BrickLoadedListener {
    void onBrickLoaded(Brick brick);
}
