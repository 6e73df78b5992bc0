/*
 * Usage event of type pageShared carrying only the given discoverHash.
 */
package done.lumi.usage;

public class PageSharedEvent extends AbstractEvent {
    public PageSharedEvent(String discoverHash) {
        put("discoverHash", discoverHash);
    }

    @Override
    public String getType() {
        return "pageShared";
    }
}
