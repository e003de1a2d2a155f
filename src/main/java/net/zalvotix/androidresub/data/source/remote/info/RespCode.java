package net.zalvotix.androidresub.data.source.remote.info;

/**
 * Identifies the request behind a connection report. LogConnectionCode parcels the ordinal, so
 * new constants go at the end.
 */
public enum RespCode {
    ALL_OTHER(0),
    INITIALIZE(1),
    CHANGE_SETTINGS(2),
    CLAIM_HOURLY_BONUS(3),
    SET_FACEBOOK_ID(4),
    FEEDBACK_BUTTON_PRESSED(5),
    FEEDBACK(6),
    GIFT_ALL(7),
    GIFT_FRIEND(8),
    REDEEM_GIFTS(9),
    GAME_DATA(10),
    SPIN_DATA(11),
    TRANSACTIONS(12),
    LEADER_BOARD(13),
    FULFILL(14),
    UPDATED_VALUES(15),
    SOCIAL(16),
    POPUP_CLICKED(17),
    LOG(18),
    LOG_TRANSITION(19),
    PROMO_CODE(20),
    AUDIT_EVENT(21),
    CONTEST_GET_ENTRIES(22),
    DOWNLOAD_SCRATCH_ITEMS(23),
    SCRATCH_GET_NEXT(24),
    SCRATCH_COMPLETE(25);

    private final int code;

    RespCode(int code) {
        this.code = code;
    }

    /**
     * The number shown to the user in the connection error dialog.
     */
    public int getCode() {
        return code;
    }
}
