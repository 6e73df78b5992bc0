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
    public void storyLinksGiveTheStoryOrPostId() {
        assertEquals("abc123", UrlUtils.getStoryUrl(Uri.parse("lumi://story/abc123")));
        assertEquals("xyz", UrlUtils.getStoryUrl(Uri.parse("https://www.site-two.example/p/xyz")));
        assertEquals("xyz", UrlUtils.getStoryUrl(Uri.parse("https://SITE-ONE.example/p/xyz/extra")));
    }

    @Test
    public void nonStoryLinksGiveNoStory() {
        assertNull(UrlUtils.getStoryUrl(Uri.parse("lumi://facebookads")));
        assertNull(UrlUtils.getStoryUrl(Uri.parse("https://site-one.example/u/ann")));
        assertNull(UrlUtils.getStoryUrl(Uri.parse("https://elsewhere.example/p/xyz")));
    }

    @Test
    public void profileLinksGiveTheUser() {
        assertEquals("ann", UrlUtils.getProfileUsername(Uri.parse("https://site-three.example/u/ann")));
        assertEquals("42", UrlUtils.getProfileUsername(Uri.parse("https://www.site-one.example/user/42")));
    }

    @Test
    public void nonProfileLinksGiveNoUser() {
        assertNull(UrlUtils.getProfileUsername(Uri.parse("https://site-three.example/p/xyz")));
        assertNull(UrlUtils.getProfileUsername(Uri.parse("https://site-three.example/u/ann/likes")));
        assertNull(UrlUtils.getProfileUsername(Uri.parse("https://other.example/u/ann")));
    }
}
