/*
 * Checks how UrlUtils takes ids from links: getContentId for story links and getUserIdFromUri for
 * profile links, each giving null for any other scheme, path or host.
 */
package done.lumi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deep links LaunchActivity routes: stories to the reader, profiles to the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void storyLinksGiveTheStoryOrPostIdAndOtherLinksNone() {
        assertEquals("abc123", UrlUtils.getContentId(Uri.parse("lumi://story/abc123")));
        assertEquals("xyz", UrlUtils.getContentId(Uri.parse("https://www.site-two.example/p/xyz")));
        // Host matching ignores case, and extra path segments after a story id are allowed.
        assertEquals("xyz", UrlUtils.getContentId(Uri.parse("https://SITE-ONE.example/p/xyz/extra")));
        assertNull(UrlUtils.getContentId(Uri.parse("lumi://facebookads")));
        assertNull(UrlUtils.getContentId(Uri.parse("https://site-one.example/u/ann")));
        assertNull(UrlUtils.getContentId(Uri.parse("https://elsewhere.example/p/xyz")));
    }

    @Test
    public void profileLinksGiveTheUserAndOtherLinksNone() {
        assertEquals("ann", UrlUtils.getUserIdFromUri(Uri.parse("https://site-three.example/u/ann")));
        // A profile link may use /u/ or /user/, with or without a www prefix.
        assertEquals("42", UrlUtils.getUserIdFromUri(Uri.parse("https://www.site-one.example/user/42")));
        assertNull(UrlUtils.getUserIdFromUri(Uri.parse("https://site-three.example/p/xyz")));
        // Unlike story links, a profile path with anything after the user id gives null.
        assertNull(UrlUtils.getUserIdFromUri(Uri.parse("https://site-three.example/u/ann/likes")));
        assertNull(UrlUtils.getUserIdFromUri(Uri.parse("https://other.example/u/ann")));
    }
}
