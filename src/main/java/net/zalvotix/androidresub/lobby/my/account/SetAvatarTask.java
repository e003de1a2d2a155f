/*
 * Sets the user's avatar through the API. with stores the URL that request sends. When the status
 * is "SUCCESS" (case ignored), the returned user is written to the cached user on the UI thread.
 * The model is returned in every case, so listeners still check the status themselves.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class SetAvatarTask extends UseCase<SetAvatarResponseModel> {

    private final Api api;
    private String avatarUrl;

    public SetAvatarTask(Api api) {
        this.api = api;
    }

    public SetAvatarTask with(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    @Override
    protected SetAvatarResponseModel request() throws IOException {
        final SetAvatarResponseModel model = api.setAvatar(avatarUrl);
        if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            postToUiThread(() -> InitializeUtil.updateUser(model.getUser()));
        }
        return model;
    }

}
