/*
 * A GeneralState with no fields; callers can tell it apart only by its type.
 */
package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

public class OpenLobbyState implements GeneralState {
}
