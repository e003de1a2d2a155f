package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

/**
 * The idle state: no spin, ad or lobby request is running.
 */
public class SlotMachineInitState implements GeneralState {
}
