/*
 * Reply type that exposes the status object the server sent.
 */
package net.zalvotix.androidresub;

import net.zalvotix.androidresub.model.common.Status;

public interface IResponse {

    Status getStatus();
}
