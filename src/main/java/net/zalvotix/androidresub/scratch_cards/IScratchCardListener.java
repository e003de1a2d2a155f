package net.zalvotix.androidresub.scratch_cards;

/**
 * Implemented by the activity that hosts the scratch-card fragments.
 */
public interface IScratchCardListener {

    /** Called with the number of scratch cards the user has left (bonus + regular). */
    void updateScratchCardValue(int scratchCards);

    /** Opens the prize-claim flow after a cash card is won. */
    void openClaimPrize();
}
