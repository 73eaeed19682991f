/*
 * Retrofit endpoint that sends a GET to /v1/cloud/config with query parameters and returns the raw
 * JSON object.
 */
package remote.config

import com.google.gson.JsonObject
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface RemoteConfigApi {

    @GET("/v1/cloud/config")
    suspend fun fetchConfig(
        @QueryMap params: Map<String, String>
    ): JsonObject
}
