/*
 * Checks HtmlCleaner.clean on one mixed fragment: paragraph, link and image markup survive, while
 * style and script elements and the style and onclick attributes are removed. A null input gives
 * an empty string.
 */
package done.lumi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HtmlCleanerTest {

    @Test
    public void keepsContentAndDropsScriptsStylesAndHandlers() {
        String cleaned = HtmlCleaner.clean("<style>p{color:red}</style>"
                + "<p style=\"width:900px\" onclick=\"steal()\">Hello <a href=\"https://a.example/x\">link</a></p>"
                + "<script>alert(1)</script><img src=\"https://a.example/i.png\">");

        // The p tag must come back bare, with both of its attributes gone.
        assertTrue(cleaned.contains("<p>Hello <a href=\"https://a.example/x\">link</a></p>"));
        assertTrue(cleaned.contains("<img src=\"https://a.example/i.png\">"));
        assertFalse(cleaned.contains("script"));
        assertFalse(cleaned.contains("alert"));
        assertFalse(cleaned.contains("color:red"));
        assertFalse(cleaned.contains("onclick"));
        assertFalse(cleaned.contains("width"));
        assertEquals("", HtmlCleaner.clean(null));
    }
}
