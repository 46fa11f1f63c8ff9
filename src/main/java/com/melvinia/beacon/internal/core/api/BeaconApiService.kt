/*
 * Declares three Retrofit GET requests whose replies are parsed into the model classes; each
 * returns an unexecuted Call that the caller must run with execute or enqueue.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * A retrofit service interface for the Beacon Api
 */
internal interface BeaconApiService {

    /**
     * The path is relative, so it resolves against the Retrofit base URL; query and page are
     * appended as query parameters.
     */
    @GET("{beaconId}/docs/articles")
    fun search(
        @Path("beaconId") beaconId: String,
        @Query("query") query: String,
        @Query("page") page: Int
    ): Call<ArticleSearchResponseApi>

    @GET("{beaconId}/docs/articles/{articleId}")
    fun article(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String,
        @Query("deviceId") deviceId: String
    ): Call<ArticleDetailsApi>

    @GET
    fun suggestions(
        @Url url: String): Call<ArticleSuggestionsResponseApi>
}
