package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.common.Status;

public final class MobileAccountUtil {

    private MobileAccountUtil() {
    }

    /**
     * Picks the error dialog for a failed mobile account call. No response or no status means the
     * request never got an answer, so the no-connection dialog is shown. The device and user limit
     * codes get their own messages; any other refusal (a wrong code or password, say) asks to
     * check what was entered.
     */
    public static ErrorMessage getErrorMessageFrom(IResponseWithUser response) {
        final Status status = response == null ? null : response.getStatus();
        if (status == null) {
            return new ErrorMessage(R.string.need_internet_connection, R.string.you_will_need_to_be_connected, R.string.got_it);
        }
        final String errorCode = status.getErrorCode();
        if ("OVER_LIMIT_DEVICES".equals(errorCode)) {
            return new ErrorMessage(R.string.oops, R.string.youve_reached_maximum_of_5_devices, R.string.got_it_claim_mark);
        }
        if ("OVER_LIMIT_USERS".equals(errorCode)) {
            return new ErrorMessage(R.string.oops, R.string.youv_reached_maximum_of_5_users, R.string.got_it_claim_mark);
        }
        return new ErrorMessage(R.string.oops, R.string.mobile_account_refused, R.string.got_it_claim_mark);
    }
}
