package done.lumi.api;

/**
 * The timeline a brick was shown in. The type string is what the API and the local databases
 * store; ordinals are parcelled, so the order of the values is fixed.
 */
public enum TimelineType {
    Personal("personal"),
    Site("site"),
    Social("social"),
    Likes("likes"),
    Saved("saved");

    /**
     * Match on this lowercase string, not on name(): "Personal" versus "personal".
     */
    public final String type;

    TimelineType(String type) {
        this.type = type;
    }
}
