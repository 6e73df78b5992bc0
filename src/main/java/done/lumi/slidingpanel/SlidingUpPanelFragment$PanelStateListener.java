/*
 * Relays callbacks of interface e to the fragment given at construction: n passes the slide offset
 * to onPanelSlide, and each of the four single-view callbacks passes one fixed f constant to
 * setPanelState, ignoring the panel argument.
 */
package done.lumi.slidingpanel;

import android.view.View;

import com.sothree.slidinguppanel.e;
import com.sothree.slidinguppanel.f;

class SlidingUpPanelFragment$PanelStateListener implements e {
        /**
         * Must be non-null, since every callback dereferences it without a check.
         */
        final SlidingUpPanelFragment fragment;

        SlidingUpPanelFragment$PanelStateListener(SlidingUpPanelFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void n(View panel, float slideOffset) {
            fragment.onPanelSlide(slideOffset);
        }

        @Override
        public void aP(View panel) {
            fragment.setPanelState(f.COLLAPSED);
        }

        @Override
        public void aQ(View panel) {
            fragment.setPanelState(f.EXPANDED);
        }

        @Override
        public void aR(View panel) {
            fragment.setPanelState(f.ANCHORED);
        }

        @Override
        public void aS(View panel) {
            fragment.setPanelState(f.HIDDEN);
        }
    }
