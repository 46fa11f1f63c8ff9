/*
 * Declares the chat backend's HTTP endpoints for Retrofit, plus a factory that binds them to a
 * given OkHttp client and converter. All calls but pusherAuth suspend and return Response, so
 * callers check the status and body instead of catching HTTP errors. Every call but
 * availableAgents sends the Authorization header exactly as it is passed.
 */
package com.melvinia.beacon.internal.data.remote.chat

import api.ConverterProvider
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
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

internal interface ChatApiService {

    /**
     * This is the only call without an Authorization header; the beacon is picked by path and the
     * device by query.
     */
    @GET("v2/beacon/{beaconId}/agents")
    suspend fun availableAgents(
        @Path("beaconId") beaconId: String,
        @Query("deviceId") deviceId: String
    ): Response<AgentsApi>

    /**
     * The caller chooses the chat id and sends it in the path, rather than receiving one back.
     */
    @PUT("v1/chats/{chatId}")
    suspend fun startChat(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Body body: StartChatRequestBodyApi
    ): Response<ChatEnvelopeApi>

    @GET("v1/chats/{chatId}")
    suspend fun getChat(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String
    ): Response<ChatEnvelopeApi>

    @PUT("v1/chats/{chatId}/messages/{messageId}")
    suspend fun addMessage(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body body: AddMessageRequestBodyApi
    ): Response<ChatEnvelopeApi>

    /**
     * Multipart is required for the Part parameter; the caller builds the part with its own form
     * name and media type.
     */
    @Multipart
    @POST("v1/chats/{chatId}/attachments")
    suspend fun addAttachments(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Part file: MultipartBody.Part
    ): Response<ChatEventApi>

    @PUT("v1/chats/{chatId}/leave")
    suspend fun endChat(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String
    ): Response<ChatEnvelopeApi>

    @GET("v1/chats/{chatId}/events/{eventId}")
    suspend fun getChatEvent(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Path("eventId") eventId: String
    ): Response<ChatEventApi>

    @GET("v1/chats/{chatId}/events")
    suspend fun getChatEvents(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Query("page") page: Int
    ): Response<ChatEventsResponseApi>

    /**
     * This call does not suspend, so the caller must execute or enqueue the returned Call, and the
     * caller also encodes the raw body itself.
     */
    @POST("v1/pusher/auth")
    fun pusherAuth(
        @Header("Authorization") header: String,
        @Body body: RequestBody
    ): Call<Map<String, RealtimeChannelApi>>

    @PUT("v1/chats/{chatId}/beacon-closed")
    suspend fun sendBeaconClosedEvent(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String
    ): Response<UserApi>

    @GET("v1/chats/{chatId}/events/count")
    suspend fun getCount(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String
    ): Response<ChatCountApi>

    /**
     * Unit means no response model is parsed; success is known only from the Response status.
     */
    @PUT("v1/chats/{chatId}/rating")
    suspend fun rateChat(
        @Header("Authorization") header: String,
        @Path("chatId") chatId: String,
        @Body chatRatingBody: ChatRatingRequestBodyApi,
    ): Response<Unit>

    companion object Factory {

        private const val BASE_URL = "https://chatapi.melvinia.net/"

        fun create(
            okHttpClient: OkHttpClient,
            parser: ConverterProvider
        ): ChatApiService {

            // The relative paths above resolve against this base URL, which must end in a slash
            // for Retrofit to accept it.
            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(parser.converterFactory)
                .build()

            // Each create call builds a new Retrofit instance and proxy.
            return retrofit.create(ChatApiService::class.java)

        }

    }

}
