package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

/**
 * A connection error that waits to be shown until a view is attached and the machine is idle.
 */
public class ConnectionErrorState implements GeneralState {
}
