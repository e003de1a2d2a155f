package net.zalvotix.androidresub.ui.interfaces;

/**
 * Implemented by screens whose token and entry counters fragments refresh after a reward.
 */
public interface IValuesUpdater {

    void updateTokensValue();

    void updateEntriesValue();

    /**
     * shouldDoUpdatedValues is passed on unchanged from the fragment that granted the reward.
     */
    void showGetCoinsDialog(boolean shouldDoUpdatedValues);

    void showClaimPrizeDialog();
}
