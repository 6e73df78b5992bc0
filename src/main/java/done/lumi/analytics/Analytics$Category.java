package done.lumi.analytics;

/**
 * Event categories; as with actions, the category string is the reported value and must stay
 * stable for reports to line up.
 */
public enum Analytics$Category {
    Timeline("timeline"),
    Card("card"),
    Reader("reader"),
    List("list"),
    Profile("profile"),
    Social("social"),
    WebView("webview"),
    Dialog("dialog"),

    Topic("topic"),
    Site("site"),
    AddTopics("add topics"),

    Virality("virality"),
    ViralityPotential("virality potential"),
    ViralityConversions("virality conversions"),
    ViralityClickDialog("virality click dialog"),
    ViralityClickIntentMeasurable("virality click intent measurable"),

    Notifications("notifications"),
    Onboarding("onboarding"),
    Settings("settings"),
    Errors("errors"),
    Sharing("sharing"),
    SplitTest("split test"),
    Drawer("drawer");

    /**
     * Package-private, so only this package reads the reported string.
     */
    final String category;

    Analytics$Category(String category) {
        this.category = category;
    }
}
