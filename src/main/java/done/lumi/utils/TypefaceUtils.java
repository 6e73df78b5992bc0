/*
 * Holds three bundled fonts as lazily created typefaces. Each is built from its asset path the
 * first time it is needed and cached after that. loadAllFonts builds them all in advance.
 * applyTypeface builds a font on demand from the view's assets if needed, then sets it with
 * subpixel text positioning.
 */
package done.lumi.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {
    public static final LazyTypeface polyRegularFont =
            new LazyTypeface("fonts/Poly-Regular.ttf");

    public static final LazyTypeface sourceSansRegularFont =
            new LazyTypeface("fonts/SourceSansPro-Regular.ttf");

    public static final LazyTypeface sourceSansSemiboldFont =
            new LazyTypeface("fonts/SourceSansPro-Semibold.ttf");

    /**
     * loadAllFonts walks this list, so a new font needs an entry here to be preloaded.
     */
    private static LazyTypeface[] allFonts = new LazyTypeface[] {
            polyRegularFont,
            sourceSansRegularFont,
            sourceSansSemiboldFont
    };
    
    public static void loadAllFonts(AssetManager assetManager) {
        for (LazyTypeface ty : allFonts) {
            ty.load(assetManager);
        }
    }

    public static void applyTypeface(TextView textView, LazyTypeface tyface) {
        textView.setTypeface(tyface.load(textView.getContext().getAssets()));
        textView.getPaint().setSubpixelText(true);
    }

    public static class LazyTypeface {
        LazyTypeface(String fontPath) {
            this.fontPath = fontPath;
        }

        Typeface load(AssetManager assets) {
            // After the first call the cached typeface is returned, whatever AssetManager is
            // passed; the argument matters only the first time.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assets, fontPath);
            }

            return typeface;
        }

        private final String fontPath;
        private Typeface typeface;
    }
}
