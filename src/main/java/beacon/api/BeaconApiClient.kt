/*
 * Implements the ApiClient calls on top of BeaconUiApiService, reading the beacon id, install id,
 * email, signature and app id from BeaconDatastore on every call. Calls made for a customer send
 * the header built by authorizationHeader. Article search and details save the response cookies
 * through SetCookieHandler, and uploads build their form part through AttachmentUploader. Outcomes
 * are handled in a few ways: awaitResult with its Result cases, isSuccessful checks that throw
 * HttpException, a 404 rule that yields false or zero, and some methods that return the service
 * result untouched.
 */
package beacon.api

import app.beacon.attachments.AttachmentUploader
import app.docs.cookie.SetCookieHandler
import app.empty.Attachment
import app.empty.FormFieldValues
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import retrofit2.HttpException
import retrofit2.Response
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrThrow

internal class BeaconApiClient(
    private val datastore: BeaconDatastore,
    private val uiApiService: BeaconUiApiService,
    private val cookiePersister: SetCookieHandler,
    private val attachmentHelper: AttachmentUploader,
    private val articlesSuggestionConverter: BeaconArticlesSuggestionConverter
) : ApiClient {

    /**
     * Called only on unsuccessful responses. A 404 gives false and any other code throws
     * HttpException holding this response. This lets the push methods return true on success and
     * false when the resource is not found.
     */
    private fun Response<*>.handleNotFound(): Boolean {
        if (code() != 404) {
            throw HttpException(this)
        }
        return false
    }

    /**
     * Picks the identity for the header. If the auth type is not basic and a signature is stored,
     * the email and signature are sent; otherwise the email and install id are sent. For example,
     * a basic auth type with signature "abc" still produces "Beacon Email=…,DeviceId=…" because
     * the first condition fails. The header is built fresh on each request, so datastore changes
     * apply to the next call.
     */
    private fun authorizationHeader(): String {
        val email = datastore.email
        val signature = datastore.signature
        return if (datastore.authType != BeaconAuthType.basic && signature.isNotEmpty()) {
            "Beacon Email=$email,Signature=$signature"
        } else {
            "Beacon Email=$email,DeviceId=${datastore.installId}"
        }
    }

    /**
     * Puts the beacon id into the suggestions URL format. getOrThrow throws on an HTTP error or a
     * failed call, and each returned item is mapped through the converter.
     */
    override suspend fun getArticleSuggestions() =
        uiApiService.suggestions(suggestionsUrlFormat.format(datastore.beaconId))
            .awaitResult()
            .getOrThrow()
            .items
            .map { articlesSuggestionConverter.map(it) }

    /**
     * Unpacks the Result by hand instead of calling getOrThrow, so cookies from a successful
     * response are saved before the value is returned. Both failure cases rethrow the exception
     * the Result holds.
     */
    override suspend fun searchArticles(
        query: String,
        page: Int
    ): ArticleSearchResponseApi = when (val result = uiApiService.search(datastore.beaconId, query, page).awaitResult()) {
        is Result.Ok -> {
            cookiePersister.saveCookies(result.response)
            result.value
        }
        is Result.Error -> throw result.exception
        is Result.Exception -> throw result.exception
    }

    /**
     * Uses the same Result handling and cookie saving as searchArticles, and also sends the
     * install id.
     */
    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi =
        when (val result = uiApiService.article(datastore.beaconId, articleId, datastore.installId).awaitResult()) {
            is Result.Ok -> {
                cookiePersister.saveCookies(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }

    override suspend fun sendArticleFeedback(
        articleId: String,
        body: ArticleFeedbackBodyApi
    ) {
        // A successful status gives Unit and any other status throws HttpException, so callers
        // only learn of a failure through the exception.
        uiApiService.articleFeedback(datastore.beaconId, articleId, datastore.installId, body).let {
            when {
                it.isSuccessful -> Unit
                else -> {
                    throw HttpException(it)
                }
            }
        }
    }

    /**
     * Returns whatever the service returns, with no status handling here; getAgents and
     * getCustomFields likewise just take the items.
     */
    override suspend fun getBeaconConfig() =
        uiApiService.beacon(beaconUrlFormat.format(datastore.beaconId))

    override suspend fun getAgents() =
        uiApiService.agents(agentsUrlFormat.format(datastore.beaconId)).items

    override suspend fun getCustomFields() =
        uiApiService.customFields(datastore.beaconId).items

    override suspend fun createConversation(
        formValues: FormFieldValues,
        attachmentIds: List<String>,
        customFields: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String {
        // Timeline events are converted to their API form before going into the body, and the
        // arguments follow the order of the ConversationBody constructor.
        val requestBody = ConversationBody(
            formValues.name,
            formValues.subject,
            formValues.message,
            customFields,
            attachmentIds,
            TimelineEvent.convertTimelineEventListForApi(events),
            sessionAttributes
        )

        return uiApiService.createConversation(authorizationHeader(), datastore.beaconId, requestBody).let {
            when {
                // The new conversation's id comes from the "Resource-ID" response header. A
                // success without that header is treated as a failure and throws.
                it.isSuccessful -> it.headers()["Resource-ID"] ?: throw HttpException(it)
                else -> throw HttpException(it)
            }
        }
    }

    /**
     * The attachment is sent as a form part named "file", built from its URI and file name. The id
     * is read from the "Resource-Id" header, and a missing header throws just as a failed status
     * does.
     */
    override suspend fun uploadAttachment(attachment: Attachment): String =
        uiApiService.uploadAttachment(
            authorizationHeader(),
            datastore.beaconId,
            attachmentHelper.createFormPart(attachment.toUri(), attachment.getFileName(), "file")
        ).let {
            when (it.isSuccessful) {
                true -> it.headers()["Resource-Id"] ?: throw HttpException(it)
                else -> throw HttpException(it)
            }
        }

    override suspend fun downloadThreadAttachment(conversationId: String, attachmentId: String) =
        uiApiService.downloadThreadAttachment(
            authorizationHeader(),
            datastore.beaconId,
            conversationId,
            attachmentId
        )

    /**
     * A success with no body counts as 0, and a 404 also gives 0, so zero can mean either no
     * conversations or not found. Any other failure throws.
     */
    override suspend fun getConversationsCount(): Int {
        return uiApiService.conversationsCount(authorizationHeader(), datastore.beaconId).let {
            when {
                it.isSuccessful -> it.body()?.count ?: 0
                it.code() == 404 -> 0
                else -> throw HttpException(it)
            }
        }
    }

    override suspend fun getConversations(page: Int) =
        uiApiService.conversations(
            authorizationHeader(),
            datastore.beaconId,
            page
        )

    override suspend fun getConversation(conversationId: String) =
        uiApiService.conversation(
            authorizationHeader(),
            datastore.beaconId,
            conversationId
        )

    override suspend fun getConversationThreads(conversationId: String, page: Int) =
        uiApiService.conversationThreads(
            authorizationHeader(),
            datastore.beaconId,
            conversationId,
            page
        )

    /**
     * Success gives Unit; any other status throws HttpException.
     */
    override suspend fun markConversationThreadAsRead(conversationId: String, threadId: String) {
        uiApiService.markConversationThreadAsRead(
            authorizationHeader(), datastore.beaconId,
            conversationId, threadId
        ).let { response ->
            when {
                response.isSuccessful -> Unit
                else -> throw HttpException(response)
            }
        }
    }

    override suspend fun sendMessage(conversationId: String, message: String, attachmentIds: List<String>) {
        uiApiService.sendReply(
            authorizationHeader(),
            datastore.beaconId,
            conversationId,
            ConversationReplyBody(message, attachmentIds)
        ).let {
            when {
                it.isSuccessful -> Unit
                else -> throw HttpException(it)
            }
        }
    }

    /**
     * Sends the user's profile fields and attributes, then returns only the status field of the
     * reply.
     */
    override suspend fun identifyCustomer(user: BeaconUser) =
        uiApiService.identifyCustomer(
            authorizationHeader(),
            datastore.beaconId,
            CustomerBody(user.name, user.company, user.jobTitle, user.avatar, user.userAttributes)
        ).status

    /**
     * Registers the token for this app id and install id. It returns true on success, false on
     * 404, and throws on any other status through handleNotFound.
     */
    override suspend fun registerPushToken(
        token: String
    ) = uiApiService.registerPushToken(
        authorizationHeader(),
        datastore.beaconId,
        datastore.appId,
        datastore.installId,
        RegisterPushTokenRequestBodyApi(token)
    ).let {
        when {
            it.isSuccessful -> true
            else -> it.handleNotFound()
        }
    }

    /**
     * The install id goes in the request body. The results are the same as registerPushToken:
     * true, false on 404, otherwise a throw.
     */
    override suspend fun subscribeToConversation(conversationId: String) =
        uiApiService.subscribeToConversation(
            authorizationHeader(),
            datastore.beaconId,
            conversationId,
            SubscribePushRequestBodyApi(datastore.installId)
        ).let {
            when {
                it.isSuccessful -> true
                else -> it.handleNotFound()
            }
        }

    /**
     * Returns only the token field. The customer id goes to the service next to the install id.
     */
    override suspend fun getChatToken(customerId: String) =
        uiApiService.chatToken(
            authorizationHeader(),
            datastore.beaconId,
            datastore.installId,
            customerId
        ).token

    /**
     * Sends no authorization header, only the beacon id and install id.
     */
    override suspend fun getAnonymousChatToken() =
        uiApiService.anonymousChatToken(
            datastore.beaconId,
            datastore.installId
        ).token

    /**
     * The URL is passed to the service as given, without the base prefix.
     */
    override suspend fun downloadAttachment(url: String) =
        uiApiService.downloadAttachment(url)

    // URL format strings, filled with the beacon id per request
    companion object UrlBuilder {

        // Calls the lambda once and puts the base address in front, so each result keeps its %s
        // placeholder for String.format. For example, "%s/agents" becomes the base plus
        // "%s/agents", and formatting with beacon id "b1" gives the base plus "b1/agents".
        private fun buildUrl(function: () -> String) = function().let { urlPart ->
            "https://api.example/v1/$urlPart"
        }

        private val suggestionsUrlFormat = buildUrl { "%s/docs/suggestions" }
        private val agentsUrlFormat = buildUrl { "%s/agents" }
        // With no path after the placeholder, this format becomes just the base address followed
        // by the beacon id.
        private val beaconUrlFormat = buildUrl { "%s" }
    }
}
