/*
 * Declares a Retrofit call that posts an UnlockData object as the JSON body of a request to the
 * request_unlock endpoint and yields an UnlockResponse.
 */
package com.aldavex.liveengine.network;

import com.aldavex.liveengine.model.UnlockData;
import com.aldavex.liveengine.model.UnlockResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UnlockRequestService {
    @POST("request_unlock")
    Call<UnlockResponse> requestUnlock(@Body UnlockData body);
}
