/*
 * Runs as a program through main, which hands this class to JUnit, prints each failure's trace and
 * exits with 0 on success or 1 otherwise. The single test launches the app and follows the
 * activities it starts until one starts nothing for 3 s. It lists the text of every shown text
 * view on that screen, depth first, and draws the window's decor view into a PNG whose path the
 * screenshot property can change.
 */
package done.lumi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import done.lumi.preferences.LumiPreferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app under Robolectric against the API stand-in, prints the screen it
 * reaches and writes a PNG of it. Optional system properties: user, a seed user signed in who has
 * been through onboarding; uri, a story or profile link to open.
 * Not a unit test (its name doesn't match surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * An empty value, the default, makes the rule sign nobody in and skips the onboarding flag
     * below.
     */
    private static final String USER = System.getProperty("user", "");
    @Rule
    public final AppStart start = new AppStart(USER.isEmpty() ? null : USER);

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        if (!USER.isEmpty()) {
            LumiPreferences.forContext(RuntimeEnvironment.getApplication()).setCompletedOnboarding(true);
        }
        Activity activity = AppStart.launch(System.getProperty("uri"), null);
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"\n---- visible text ----");
        print(decor);
        System.out.println("----------------------");
        File png = new File(System.getProperty("screenshot", "target/screenshots/start.png"));
        // mkdirs creates the default target/screenshots directory when it does not exist yet.
        png.getParentFile().mkdirs();
        // The qualifiers give a 360dp-wide screen at xhdpi, which is 2 px per dp, so the bitmap is
        // 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so returning here skips a
        // hidden subtree whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
