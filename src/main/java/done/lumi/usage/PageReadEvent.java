package done.lumi.usage;

import done.lumi.api.TimelineType;

public class PageReadEvent extends AbstractEvent {
    /**
     * @param discoverHash hash of the story opened
     * @param type the timeline type, null if not known
     * @param timelinePosition the position at the time of opening, null if not known
     * @param timeInView the reading duration, null if not known
     */
    public PageReadEvent(String discoverHash, TimelineType type, Integer timelinePosition,
                         Long timeInView) {
        put("discoverHash", discoverHash);
        if (type != null) {
            // Optional fields are left out of the JSON entirely when unknown.
            put("timelineType", type.type);
        }
        if (timelinePosition != null) {
            // Stored as an int; the duration below is stored as a long.
            put("timelinePosition", timelinePosition);
        }
        if (timeInView != null) {
            put("duration", timeInView);
        }
    }

    @Override
    public String getType() {
        return "pageRead";
    }
}
