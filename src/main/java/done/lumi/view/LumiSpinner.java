package done.lumi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator that shows only between start and stop.
 */
public class LumiSpinner extends ProgressBar {
    public LumiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate so it spins without any progress value; start and stop only change
        // visibility.
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
