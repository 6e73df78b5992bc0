/*
 * Click listener bound to one Topic. create captures a fragment and the topic, and each click
 * calls onTopicClick with that same topic and the clicked View, so distinct topics need distinct
 * listener instances.
 */
package done.lumi.swipe;

import android.view.View;

import done.lumi.api.data.Topic;

import java.lang.invoke.LambdaForm$Hidden;

final class PageFragment$$Lambda$21 implements View.OnClickListener {
    private final PageFragment fragment;
    private final Topic topic;

    private PageFragment$$Lambda$21(PageFragment pageFragment, Topic topic) {
        this.fragment = pageFragment;
        this.topic = topic;
    }

    public static View.OnClickListener create(PageFragment pageFragment, Topic topic) {
        return new PageFragment$$Lambda$21(pageFragment, topic);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.fragment.onTopicClick(this.topic, view);
    }
}
