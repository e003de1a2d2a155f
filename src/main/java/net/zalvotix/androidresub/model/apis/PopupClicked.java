package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;

/**
 * Response of the popup click report. SendPopupClickedOneShotApiAction builds the URL and sends
 * it through Root.get, which also applies a returned user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupClicked extends Root<PopupClicked> {

    public PopupClicked() {
        super(RespCode.POPUP_CLICKED);
    }
}
