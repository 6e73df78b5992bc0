package done.lumi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LumiTextUtilsTest {

    @Test
    public void ellipsizeKeepsTheResultWithinTheLimit() {
        assertEquals("Hello…", LumiTextUtils.ellipsize("Hello world", 7));
        assertEquals("Hello w…", LumiTextUtils.ellipsize("Hello world", 8));
        assertEquals(54, LumiTextUtils.ellipsize(new String(new char[80]).replace('\0', 'x'), 54).length());
    }

    @Test
    public void ellipsizeLeavesTextThatFits() {
        assertEquals("Hello world", LumiTextUtils.ellipsize("Hello world", 11));
    }

    @Test
    public void truncateCutsWithoutEllipsis() {
        assertEquals("#abc", LumiTextUtils.truncate("#abcdef", 4));
    }

    @Test
    public void trailingDotsBecomeOneEllipsis() {
        assertEquals("It was late…", LumiTextUtils.replaceTrailingWithEllipsis("It was late ..."));
        assertEquals("Done.", LumiTextUtils.replaceTrailingWithEllipsis("Done."));
    }
}
