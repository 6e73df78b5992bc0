package done.lumi.slidingpanel;

import done.lumi.api.data.Topic;
import done.lumi.api.data.User;

import java.util.List;

/**
 * Holds a user and the topics loaded with it; the list is stored as given, without a copy.
 */
public class SlidingUpPanelFragment$UserTopicContainer {
        final SlidingUpPanelFragment fragment;
        public final User user;
        public final List<Topic> topics;

        SlidingUpPanelFragment$UserTopicContainer(SlidingUpPanelFragment fragment, User user, List topics) {
            this.fragment = fragment;
            this.user = user;
            this.topics = topics;
        }
    }
