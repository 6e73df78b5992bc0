/*
 * Checks the text helpers on fixed strings. The limit given to ellipsize includes the ellipsis, so
 * 8 keeps seven characters, while 7 gives "Hello…" with no space left before the ellipsis.
 */
package done.lumi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LumiTextUtilsTest {

    @Test
    public void longTextsAreCutToTheirLimitAndTrailingDotsBecomeOneEllipsis() {
        assertEquals("Hello…", LumiTextUtils.ellipsize("Hello world", 7));
        assertEquals("Hello w…", LumiTextUtils.ellipsize("Hello world", 8));
        assertEquals("Hello world", LumiTextUtils.ellipsize("Hello world", 11));
        assertEquals("#abc", LumiTextUtils.truncate("#abcdef", 4));
        assertEquals("It was late…", LumiTextUtils.replaceTrailingWithEllipsis("It was late ..."));
        assertEquals("Done.", LumiTextUtils.replaceTrailingWithEllipsis("Done."));
    }
}
