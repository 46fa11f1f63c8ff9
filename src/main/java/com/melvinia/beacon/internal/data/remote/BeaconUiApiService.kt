/*
 * Declares the beacon backend's HTTP calls as Retrofit suspend functions, and its Factory builds
 * an implementation bound to one base URL, a caller-supplied OkHttpClient and the converter
 * factory from ConverterProvider. Annotated relative paths resolve under the base URL, with
 * {beaconId} and other @Path values substituted per call, while @Url methods take their address
 * from the argument. Calls that return a plain model type make Retrofit throw on a non-2xx status;
 * calls that return Response hand the status back to the caller to inspect. Authenticated calls
 * take the whole Authorization header value from the caller, and this code sends it unchanged.
 */
package com.melvinia.beacon.internal.data.remote

import api.ConverterProvider
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.CustomerStatusApi
import com.melvinia.beacon.internal.domain.model.TokenApi
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Besides its own calls, the service also carries whatever BeaconApiService declares, so
 * createService's proxy serves both sets of methods.
 */
internal interface BeaconUiApiService : BeaconApiService {

    @GET
    suspend fun beacon(@Url url: String): BeaconConfigApi

    /**
     * Also addressed by a caller-supplied URL rather than a fixed path.
     */
    @GET
    suspend fun agents(@Url url: String): AgentsApi

    /**
     * Sends no Authorization header; a non-2xx status surfaces as an exception, not as a value.
     */
    @GET("{beaconId}/fields/contact-form")
    suspend fun customFields(@Path("beaconId") beaconId: String): CustomFieldApi

    /**
     * Wrapped in Response so callers can branch on the status code, for example 401, without
     * catching an exception.
     */
    @GET("{beaconId}/conversations/count")
    suspend fun conversationsCount(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String
    ): Response<BeaconConversationsCountApi>

    /**
     * page is sent as a query parameter, so page 2 requests {beaconId}/conversations?page=2.
     */
    @GET("{beaconId}/conversations")
    suspend fun conversations(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Query("page") page: Int
    ): BeaconConversationsApi

    /**
     * Both path values are URL-encoded into the segments before the request is sent.
     */
    @GET("{beaconId}/conversations/{conversationId}")
    suspend fun conversation(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String
    ): ConversationApi

    /**
     * Threads are paged with the same page query parameter that conversations uses.
     */
    @GET("{beaconId}/conversations/{conversationId}/threads")
    suspend fun conversationThreads(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Query("page") page: Int
    ): ConversationThreadsApi

    /**
     * A GET, not a POST, marks the thread read; Response<Void> discards any body, so success is
     * judged only by the status.
     */
    @GET("{beaconId}/conversations/{conversationId}/threads/{threadId}/read")
    suspend fun markConversationThreadAsRead(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Path("threadId") threadId: String
    ): Response<Void>

    /**
     * Returns no created object, so only the status code tells whether the conversation was
     * created.
     */
    @POST("{beaconId}/conversations")
    suspend fun createConversation(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Body body: ConversationBody
    ): Response<Void>

    /**
     * The reply goes in the JSON body built by the converter factory; the result carries only the
     * status.
     */
    @POST("{beaconId}/conversations/{conversationId}/reply")
    suspend fun sendReply(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body body: ConversationReplyBody
    ): Response<Void>

    @Multipart
    @POST("{beaconId}/attachments")
    suspend fun uploadAttachment(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Part file: MultipartBody.Part
    ): Response<Void>

    /**
     * Returns the raw ResponseBody stream, which the caller must read and close to release the
     * connection.
     */
    @GET("{beaconId}/attachments/{attachmentId}")
    suspend fun downloadAttachment(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("attachmentId") attachmentId: String
    ): ResponseBody

    /**
     * Same raw-stream contract as downloadAttachment, but scoped to an attachment inside a
     * conversation.
     */
    @GET("{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
    suspend fun downloadThreadAttachment(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Path("attachmentId") attachmentId: String
    ): ResponseBody

    /**
     * PUT sends the customer body and returns the parsed status; HTTP errors throw.
     */
    @PUT("{beaconId}/customers")
    suspend fun identifyCustomer(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Body body: CustomerBody
    ): CustomerStatusApi

    /**
     * appId fills the vendorId segment of the path, so the parameter name differs from the
     * placeholder.
     */
    @PUT("{beaconId}/mobile-apps/{vendorId}/push-tokens/{deviceId}")
    suspend fun registerPushToken(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("vendorId") appId: String,
        @Path("deviceId") deviceId: String,
        @Body body: RegisterPushTokenRequestBodyApi
    ): Response<ResponseBody>

    /**
     * The path places the subscription under a single conversation, while registerPushToken's path
     * places its token under a device.
     */
    @PUT("{beaconId}/conversations/{conversationId}/mobile-subscriber")
    suspend fun subscribeToConversation(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Path("conversationId") conversationId: String,
        @Body requestBodyApi: SubscribePushRequestBodyApi
    ): Response<ResponseBody>

    // region Authenticated Live Chat

    @GET("{beaconId}/chat/token")
    suspend fun chatToken(
        @Header("Authorization") header: String,
        @Path("beaconId") beaconId: String,
        @Query("deviceId") deviceId: String,
        @Query("name") name: String
    ): TokenApi

    // endregion

    @PUT("{beaconId}/docs/articles/{articleId}/feedback/{deviceId}")
    suspend fun articleFeedback(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String,
        @Path("deviceId") deviceId: String,
        @Body feedback: ArticleFeedbackBodyApi
    ): Response<ResponseBody>

    /**
     * Overload of downloadAttachment that takes a ready URL and sends no Authorization header.
     */
    @GET
    suspend fun downloadAttachment(@Url url: String): ResponseBody

    // region Anonymous Live Chat

    @GET("{beaconId}/chat/anonymous/token")
    suspend fun anonymousChatToken(
        @Path("beaconId") beaconId: String,
        @Query("deviceId") deviceId: String
    ): TokenApi

    // endregion

    companion object Factory {

        /**
         * Each call builds a fresh Retrofit instance, so callers that need one shared service must
         * keep the returned object.
         */
        fun createService(
            okHttpClient: OkHttpClient,
            parser: ConverterProvider
        ): BeaconUiApiService {
            // The base URL ends in a slash, so relative paths such as {beaconId}/conversations
            // append under its v1 segment instead of replacing it.
            val retrofit = Retrofit.Builder()
                .baseUrl("https://beaconapi.example/v1/")
                .client(okHttpClient)
                .addConverterFactory(parser.converterFactory)
                .build()

            // Retrofit returns a runtime proxy that turns each annotated method call into an HTTP
            // request.
            return retrofit.create(BeaconUiApiService::class.java)
        }
    }
}
