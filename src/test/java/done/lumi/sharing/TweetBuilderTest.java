package done.lumi.sharing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tweet offered when a page is shared to the Twitter app. */
public class TweetBuilderTest {
    private static final String URL = "https://site-one.example/p/p13";

    @Test
    public void aShortTitleKeepsItsHashtagsAndTheReactionLink() {
        assertEquals("Comet tonight " + URL + " #Science https://twitter.com/bob/status/1",
                TweetBuilder.buildTweet("Comet tonight", URL, "#Science", "https://twitter.com/bob/status/1"));
    }

    @Test
    public void aLongTitleIsCutToFitAndTheHashtagsLeftOut() {
        // 200 characters, far more than a tweet leaves for a title.
        String title = new String(new char[200]).replace('\0', 'a');

        // The reaction link is null, so the page URL is the only link counted.
        String tweet = TweetBuilder.buildTweet(title, URL, "#Science", null);

        // 140 less one link of 24 leaves 116 for the title, its last character an ellipsis.
        assertEquals(title.substring(0, 115) + "\u2026 " + URL, tweet);
    }
}
