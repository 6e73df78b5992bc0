/*
 * Usage event of type pageShown, sending only the common fields.
 */
package done.lumi.usage;

public class PageShownEvent extends AbstractEvent {
    @Override
    public String getType() {
        return "pageShown";
    }
}
