package done.lumi.utils;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Prepares a page's body HTML for the inline reader, which wraps it in its own page and style
 * sheet: content markup stays; scripts, styles, inline style attributes and event handlers go.
 */
public class HtmlCleaner {
    /**
     * A page without body HTML gives an empty string.
     */
    public static String clean(String html) {
        if (html == null) {
            return "";
        }
        // The relaxed safelist keeps text, links, lists, tables and images. Tags and attributes it
        // does not list, including style and on* handlers, are removed.
        return Jsoup.clean(html, Safelist.relaxed());
    }
}
