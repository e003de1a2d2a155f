/*
 * Immutable state for a spin in progress, recording whether it was started as an automatic spin.
 */
package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

public class SpinningState implements GeneralState {
    private final boolean autoRun;

    public SpinningState(boolean autoRun) {
        this.autoRun = autoRun;
    }

    public boolean isAutoRun() {
        return autoRun;
    }
}
