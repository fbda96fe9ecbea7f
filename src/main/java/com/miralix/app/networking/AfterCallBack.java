/*
 * Two hooks a caller runs after a request succeeds or fails.
 */
package com.miralix.app.networking;

import retrofit2.Response;

public interface AfterCallBack<T> {
    void afterSuccess(T response, Response rawResponse);

    void afterError(Throwable error);
}
