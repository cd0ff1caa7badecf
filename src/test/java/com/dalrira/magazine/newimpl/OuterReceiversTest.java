package com.dalrira.magazine.newimpl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Screen events reach every registered receiver. */
@RunWith(RobolectricTestRunner.class)
public class OuterReceiversTest {

    private static class Receiver implements IOuterEvent {
        final List<String> heard;
        final boolean leaveOnScreenOff;

        Receiver(List<String> heard, boolean leaveOnScreenOff) {
            this.heard = heard;
            this.leaveOnScreenOff = leaveOnScreenOff;
        }

        @Override
        public void onScreenTurnedOn() {
        }

        @Override
        public void onScreenTurnedOff() {
            heard.add(leaveOnScreenOff ? "first" : "second");
            if (leaveOnScreenOff) {
                OuterReceivers.getInstance().unregister(this);
            }
        }

        @Override
        public void updateWallpaper() {
        }

        @Override
        public void onUnlock(boolean delay) {
        }

        @Override
        public void onConfigChanged() {
        }

        @Override
        public void onElderModeChanged() {
        }
    }

    @Test
    public void receiverLeavingDuringScreenOffDoesNotCutOffTheOthers() {
        List<String> heard = new ArrayList<>();
        Receiver first = new Receiver(heard, true);
        Receiver second = new Receiver(heard, false);
        OuterReceivers.getInstance().register(first);
        OuterReceivers.getInstance().register(second);
        try {
            OuterReceivers.getInstance().onScreenTurnedOff();
            assertEquals("[first, second]", heard.toString());
        } finally {
            OuterReceivers.getInstance().unregister(first);
            OuterReceivers.getInstance().unregister(second);
        }
    }
}
