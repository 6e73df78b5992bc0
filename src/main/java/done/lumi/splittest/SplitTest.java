package done.lumi.splittest;

import done.lumi.preferences.Preferences;

/**
 * This controls split testing.
 */
public class SplitTest extends Preferences {

    /**
     * Being protected, it is constructed only by subclasses or this package.
     */
    protected SplitTest() {
        super(null);
    }
}
