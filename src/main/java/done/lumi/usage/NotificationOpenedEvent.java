/*
 * Usage event of type notificationOpened whose only payload is the discoverHash.
 */
package done.lumi.usage;

public class NotificationOpenedEvent extends AbstractEvent {
    public NotificationOpenedEvent(String discoverHash) {
        put("discoverHash", discoverHash);
    }

    @Override
    public String getType() {
        return "notificationOpened";
    }
}
