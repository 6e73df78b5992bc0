/*
 * Pairs a Topic with a pinned flag that can change while the topic reference stays fixed.
 */
package done.lumi.topic;

import done.lumi.api.data.Topic;

public class TopicHolder {

    public final Topic topic;
    public boolean pinned;

    public TopicHolder(Topic topic, boolean pinned)
    {
        this.topic = topic;
        this.pinned = pinned;
    }
}
