package net.zalvotix.androidresub;

import net.zalvotix.androidresub.model.common.User;

/**
 * A response carrying a user snapshot, which the API pushes to the app on SUCCESS.
 */
public interface IResponseWithUser extends IResponse {

    User getUser();
}
