/*
 * Scratch card kinds, each carrying the name string that is sent in card request URLs.
 */
package net.zalvotix.androidresub.scratch_cards;

public enum ScratchCardType {
    NONE("None"),
    REGULAR("Regular"),
    BONUS("Bonus");

    private String name;

    ScratchCardType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
