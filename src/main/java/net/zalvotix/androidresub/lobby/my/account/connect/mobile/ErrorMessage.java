/*
 * Immutable holder of three string resource ids, title, message and button text, that
 * MobileAccountUtil picks for the error dialog of a failed mobile account call.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import androidx.annotation.StringRes;

/**
 * String resources of an error dialog for a failed mobile account call.
 */
public class ErrorMessage {

    @StringRes
    private final int titleRes;
    @StringRes
    private final int messageRes;
    @StringRes
    private final int buttonTextRes;

    public ErrorMessage(@StringRes int titleRes, @StringRes int messageRes, @StringRes int buttonTextRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.buttonTextRes = buttonTextRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getMessageRes() {
        return messageRes;
    }

    @StringRes
    public int getButtonTextRes() {
        return buttonTextRes;
    }
}
