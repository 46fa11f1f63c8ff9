/*
 * Implements ApiClient with no network. Each call takes an adapter from
 * MoshiConverters.adapterFor, parses one JSON string from the companion object and returns the
 * result, or returns a fixed id, count or flag. Most calls first suspend in simulateDelay, so each
 * one costs 1.5 seconds and calls made in sequence add up. Write calls wait and then succeed
 * without keeping anything, so nothing a caller sends ever shows up in a later read. The fixtures
 * agree with one another where screens may compare them, such as the total of 75 conversations.
 */
package beacon.api

import api.ConverterProvider
import app.attributes.MoshiConverters
import app.empty.Attachment
import app.empty.FormFieldValues
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.internal.domain.model.TokenApi
import com.melvinia.beacon.model.BeaconUser
import kotlinx.coroutines.delay
import okhttp3.ResponseBody

/**
 * ApiClient that answers every call from fixed JSON in the companion object, parsed with
 * MoshiConverters after a simulated network wait. Arguments never change what comes back.
 */
internal class MockApiClient(private val parser: ConverterProvider) : ApiClient {

    /**
     * Suspends for 1500 ms without blocking the thread, and can be cancelled like any coroutine
     * delay. Every call but the token calls, the downloads and getAttachmentUrl goes through it.
     */
    private suspend fun simulateDelay() {
        // All mocked waits share this one value. Calls made one after another add up: a screen
        // that loads the config, then the conversation count, then the first conversation page
        // waits about 1500 + 1500 + 1500 = 4500 ms.
        delay(1500)
    }

    /**
     * Parsing runs before the delay, so a bad fixture fails at once rather than after 1.5 seconds.
     */
    override suspend fun getArticleSuggestions(): List<ArticleApi> {
        // The parsed wrapper holds the five suggestion entries. Each becomes one ArticleApi in
        // fixture order, because map keeps order.
        val response =
            MoshiConverters.adapterFor(ArticleSuggestionsResponseApi::class.java).fromJson(
                articleSuggestionsJson
            )
        // One converter serves every item of this response, and a new one is made on each call.
        val articleSuggestionConverter = BeaconArticlesSuggestionConverter()
        simulateDelay()

        // A null parse result gives an empty list instead of throwing. Items of both "article" and
        // "link" type go through the same converter.
        return (response?.items ?: emptyList()).map { articleSuggestionConverter.map(it) }
    }

    /**
     * query and page are ignored, so every search returns the same two items and the same paging
     * block.
     */
    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi {
        // Parsed straight into the response type, so items and paging reach the caller exactly as
        // written in articleSearchJson: page 1 of 4 even when a later page was requested.
        val response = MoshiConverters.adapterFor(ArticleSearchResponseApi::class.java).fromJson(
            articleSearchJson
        )
        simulateDelay()
        // Throws NullPointerException if the adapter returns null, so a caller never sees a null
        // response.
        return response!!
    }

    /**
     * Here the delay comes first, so parse errors surface only after it.
     */
    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi {
        simulateDelay()
        // The !! makes a null parse throw NullPointerException instead of returning null through
        // the non-null ArticleDetailsApi type. articleId plays no part, so every article opens the
        // same page.
        return MoshiConverters.adapterFor(ArticleDetailsApi::class.java).fromJson(
            articleDetailsJson
        )!!
    }

    /**
     * Waits, then drops the feedback; nothing is recorded.
     */
    override suspend fun sendArticleFeedback(articleId: String, body: ArticleFeedbackBodyApi) {
        // Neither the id nor the body is checked, so any feedback completes normally.
        simulateDelay()
    }

    /**
     * The delay comes before parsing here too, so a null or malformed config surfaces 1.5 seconds
     * after the call; a null parse throws NullPointerException through !!.
     */
    override suspend fun getBeaconConfig(): BeaconConfigApi {
        simulateDelay()
        return MoshiConverters.adapterFor(BeaconConfigApi::class.java).fromJson(
            beaconConfigJson
        )!!
    }

    /**
     * Throws NullPointerException if either the parsed object or its items is null.
     */
    override suspend fun getAgents(): List<BeaconAgent> {
        // On success the list holds the five agents in fixture order.
        simulateDelay()
        return MoshiConverters.adapterFor(AgentsApi::class.java).fromJson(
            agentsJson
        )?.items!!
    }

    /**
     * Unwraps the list from CustomFieldApi the same way getAgents unwraps AgentsApi, so a null at
     * either level throws NullPointerException. The result holds the fixture's two fields in
     * order, the optional one first.
     */
    override suspend fun getCustomFields(): List<CustomField> {
        simulateDelay()
        return MoshiConverters.adapterFor(CustomFieldApi::class.java).fromJson(
            customFieldsJson
        )?.items!!
    }

    /**
     * Throws at once, with no delay, unlike identifyCustomer.
     */
    suspend fun getAttachmentUrl(attachmentId: String): String {
        throw RuntimeException("MOCK not implemented")
    }

    /**
     * Only the count survives, 75 from conversationCountJson; the !! throws NullPointerException
     * before .count is read if parsing yields null.
     */
    override suspend fun getConversationsCount(): Int {
        simulateDelay()
        return MoshiConverters.adapterFor(BeaconConversationsCountApi::class.java).fromJson(
            conversationCountJson
        )!!.count
    }

    /**
     * page is ignored; every page returns the same two conversations.
     */
    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        // The paging block always says page 1 of 4, whatever page was requested.
        simulateDelay()
        return MoshiConverters.adapterFor(BeaconConversationsApi::class.java).fromJson(
            conversationsJson
        )!!
    }

    /**
     * conversationId plays no part: every id yields the conversation from conversationDetailsJson
     * with its first thread page embedded, and a null parse throws through !!.
     */
    override suspend fun getConversation(conversationId: String): ConversationApi {
        simulateDelay()
        return MoshiConverters.adapterFor(ConversationApi::class.java).fromJson(
            conversationDetailsJson
        )!!
    }

    /**
     * id and page are ignored; the result is always the page-3 fixture.
     */
    override suspend fun getConversationThreads(conversationId: String, page: Int): ConversationThreadsApi {
        // There are three items against a pageSize of 10, and the paging values never change, so
        // moving to another page returns these same three threads again.
        simulateDelay()
        return MoshiConverters.adapterFor(ConversationThreadsApi::class.java).fromJson(
            conversationThreadsJson
        )!!
    }

    /**
     * Waits, then discards the message; nothing is stored or returned.
     */
    override suspend fun sendMessage(conversationId: String, message: String, attachmentIds: List<String>) {
        // conversationId and attachmentIds are not checked either, so sending to an unknown
        // conversation or with ids that were never uploaded still succeeds.
        simulateDelay()
    }

    /**
     * Waits, then discards the subject, message and attachment ids.
     */
    suspend fun createConversation(subject: String, message: String, attachmentIds: List<String>) {
        // Declared only here and not in ApiClient, so it is reachable only through a MockApiClient
        // reference; interface callers get the override below, which returns an id.
        simulateDelay()
    }

    /**
     * Returns the same conversation id whatever the form values, attachments, custom fields,
     * events or session attributes are.
     */
    override suspend fun createConversation(
        formValues: FormFieldValues,
        attachmentIds: List<String>,
        customFields: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String {
        // Waits like the other writes, then returns the constant id below.
        simulateDelay()
        // getConversation, getConversationThreads and subscribeToConversation here ignore the id
        // they are given, so this id leads to the same canned data as any other.
        return "MOCK_CONVO_ID"
    }

    /**
     * Always reports success after the delay.
     */
    suspend fun markConversationRead(conversationId: String): Boolean {
        // Not an ApiClient member; markConversationThreadAsRead calls it and drops the true it
        // returns.
        simulateDelay()
        return true
    }

    /**
     * Always reports success after the delay; nothing is removed.
     */
    suspend fun deleteConversation(conversationId: String): Boolean {
        // Also outside ApiClient, so only code holding a MockApiClient can call it; the id is not
        // checked.
        simulateDelay()
        return true
    }

    /**
     * Always reports UPDATED, whatever user is passed.
     */
    override suspend fun identifyCustomer(user: BeaconUser): CustomerStatus {
        simulateDelay()
        return CustomerStatus.UPDATED
    }

    /**
     * Every upload gets the same id, so several uploads in one session cannot be told apart by id.
     */
    override suspend fun uploadAttachment(attachment: Attachment): String {
        // attachment is never read, so no size, type or name can make the upload fail here.
        simulateDelay()
        return "MOCK_ATTACHMENT_ID"
    }

    /**
     * Waits the full delay before failing, so callers see the exception only after about 1.5
     * seconds.
     */
    suspend fun identifyCustomer(email: String, name: String?): String {
        // A separate overload from the ApiClient override above: it takes an email and an optional
        // name instead of a BeaconUser and declares a String result.
        simulateDelay()
        throw RuntimeException("MOCK not implemented")
    }

    /**
     * Unlike most calls here there is no delay, and customerId is ignored. The fallback string is
     * used only when parsing yields null or the token field is null.
     */
    override suspend fun getChatToken(customerId: String): String {
        return MoshiConverters.adapterFor(TokenApi::class.java).fromJson(
            chatTokenJson
        )?.token ?: "chat_token"
    }

    /**
     * Parses the same fixture as getChatToken; the two differ only in the fallback string used
     * when no token is parsed.
     */
    override suspend fun getAnonymousChatToken(): String {
        return MoshiConverters.adapterFor(TokenApi::class.java).fromJson(
            chatTokenJson
        )?.token ?: "anonymous_chat_token"
    }

    override suspend fun markConversationThreadAsRead(conversationId: String, threadId: String) {
        // threadId is dropped and the Boolean discarded, so marking a thread read costs the full
        // 1.5-second wait and always completes normally.
        markConversationRead(conversationId)
    }

    /**
     * Push registration and subscriptions always succeed after the delay; nothing is stored.
     */
    override suspend fun registerPushToken(token: String): Boolean {
        simulateDelay()
        return true
    }

    override suspend fun subscribeToConversation(conversationId: String): Boolean {
        simulateDelay()
        return true
    }

    override suspend fun downloadThreadAttachment(conversationId: String, attachmentId: String): ResponseBody {
        throw RuntimeException("MOCK not implemented")
    }

    override suspend fun downloadAttachment(url: String): ResponseBody {
        throw RuntimeException("MOCK not implemented")
    }

    /**
     * Fixtures are parsed again on every call; nothing is cached, so callers get a fresh object
     * each time.
     */
    companion object {
        /**
         * Both getChatToken and getAnonymousChatToken parse this, so whenever it yields a token
         * the identified and anonymous calls return the same string.
         */
        private val chatTokenJson = """
        {
            "token":"<CHAT_TOKEN>"
        }
        """

        /**
         * Turns on docs, messaging, chat, attachments and custom fields, so the screens that
         * depend on each flag can be reached.
         */
        private val beaconConfigJson = """
        {
            "id": "beaconId",
            "name":"Beacon 1",
            "display": {
                "style":"iconAndText",
                "text":"text label",
                "textAlign":"left",
                "iconImage":"beacon",
                "color":"#32a8d9",
                "postiton":"right",
                "zIndex":1050,
                "showPoweredBy":true
            },
            "docsEnabled":true,
            "messagingEnabled": true,
            "messaging": {
                "expectedResponseTime": "hrs",
                "authType":"basic",
                "chatEnabled":true,
                "contactForm":{
                    "showName":false,
                    "showSubject":false,
                    "allowAttachments":true,
                    "customFieldsEnabled":true
                }
            },
            "labels": {
                "searchLabel":"What can we help you with?",
                "noResultsLabel":"Our own text for no results"
            }
         }
        """

        /**
         * One article with two related entries whose ids are those of the two search results, so
         * the details, search and related lists all show the same articles.
         */
        private val articleDetailsJson = """
            {
                "id":"52b467e9e4b0a3b4e5ec644c",
                "name":"Manage multiple Docs sites",
                "text":"<html><body><p> You might want to create different Docs ss.&nbsp</p></body></html>",
                "related":[
                    {
                        "id":"524db929e4b0c2199a391f39",
                        "name":"Email commands ",
                        "url":"http://docs.melvinia.net/article/43-email-commands"
                    },
                    {
                        "id":"52b5b007e4b0a3b4e5ec64da",
                        "name":"How mailboxes work in Help Scout",
                        "url":"http://docs.melvinia.net/article/231-mailboxes"
                    }
                ],
                "url":"http://docs.melvinia.net/article/229-multiple-docs-sites"
            }
        """

        /**
         * Five suggestions: three of type "article" and two of type "link", so both suggestion
         * shapes reach the converter.
         */
        private val articleSuggestionsJson = """
            {"items":[{"type":"article","suggestion":{"id":"54f0a3e8e4b086c0c096a1de","name":"Mock working with variables","url":"http://docs.demo.example/article/468-variables"}},{"type":"article","suggestion":{"id":"525552b4e4b0fc33a10a7ca1","name":"Forward from Outlook.com and Office365","url":"http://docs.demo.example/article/76-office-outlook-forwarding"}},{"type":"article","suggestion":{"id":"525216e7e4b00055e61de9d4","name":"Enable and respond to email notifications","url":"http://docs.demo.example/article/67-email-notifications"}},{"type":"link","suggestion":{"url":"http://melvinia.com","text":"Help Scout"}},{"type":"link","suggestion":{"url":"http://bbc.co.uk","text":"BBC News"}}]}
        """

        /**
         * Paging is self-consistent: 75 results at 20 per page gives 4 pages (75 / 20 = 3.75,
         * rounded up).
         */
        private val articleSearchJson = """
        {
           "items":[
              {
                 "id":"524db929e4b0c2199a391f39",
                 "name":"Mock Email commands ",
                 "preview":"Email commands allow you to update Help Scout conversations via your email client...",
                 "url":"http://docs.melvinia.net/article/43-email-commands"
              },
              {
                 "id":"52b5b007e4b0a3b4e5ec64da",
                 "name":"Mock How mailboxes work in Help Scout",
                 "preview":"A mailbox in Help Scout is like any other inbox: it holds email. Your support team will work ...",
                 "url":"http://docs.melvinia.net/article/231-mailboxes"
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }
        """

        /**
         * Two conversations. The paging block matches the search fixture, and its count of 75
         * matches conversationCountJson.
         */
        private val conversationsJson = """
        {
           "items":[
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"Mock I need help!",
                 "firstThread": {
                    "preview": "I’d like a refund for this month’s subscription as your service has been consistenly crashing",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Owen Pike",
                        "initials": "OP",
                        "image": "https://avatars.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Mock Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Alex Carter",
                        "initials": "AC",
                        "image": "https://avatars.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Alex Carter",
                      "initials":"AC",
                      "image":"https://cdn.example/users/120359.49685.png"
                    },
                    {
                      "name":"Jamie Lowe",
                      "initials":"JL",
                      "image":"https://cdn.example/users/120359.49685.png"
                    }
                 ]
              },
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"I need help!",
                 "firstThread": {
                    "preview": "I need help adding a team member",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Owen Pike",
                        "initials": "OP",
                        "image": "https://avatars.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Alex Carter",
                        "initials": "AC",
                        "image": "https://avatars.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Alex Carter",
                      "initials":"AC",
                      "image":"https://cdn.example/users/120359.49685.png"
                    },
                    {
                      "name":"Jamie Lowe",
                      "initials":"JL",
                      "image":"https://cdn.example/users/120359.49685.png"
                    }
                 ]
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }


            """

        /**
         * Three message threads created by "self". Paging reports page 3 of 4 at 10 per page.
         */
        private val conversationThreadsJson = """
           {
            "items": [{
                "id": 1637063678,
                "createdAt": "2018-06-08T09:19:16.000Z",
                "body": "Best",
                "type": "message",
                "customerViewed": false,
                "preview": "Best",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637059200,
                "createdAt": "2018-06-08T09:16:11.000Z",
                "body": "Test",
                "type": "message",
                "customerViewed": false,
                "preview": "Test",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637034514,
                "createdAt": "2018-06-08T08:59:46.000Z",
                "body": "This is a ALLL my message",
                "type": "message",
                "customerViewed": false,
                "preview": "This is a ALLL my message",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.example/customer-avatar/07.png"
                },
                "attachments": []
            }],
            "paging": {
                "page": 3,
                "pages": 4,
                "pageSize": 10,
                "count": 32
            }
        }
        """

        /**
         * Two threads, each carrying one upload attachment state, with paging of 75 items over 4
         * pages.
         */
        private val conversationDetailsJson = """
        {
          "id":1234,
          "subject":"I need help!",
          "participants": [
            {
              "name":"Alex Carter",
              "initials":"AC",
              "image":"https://cdn2.example/users/1.1.jpg"
            },
            {
              "name":"Jamie Lowe",
              "initials":"JL",
              "image":"https://cdn2.example/users/1.2.jpg"
            }
           ],
           "threads": {
               "items":[
                {
                   "id":1234,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Hello can you help me please ...",
                   "createdBy": {
                      "type": "user",
                      "name": "Alex Carter",
                      "initials": "AC",
                      "image": "https://avatars.example/users/4.541.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                },
                {
                   "id":1235,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Of course sir, what do you need?",
                   "createdBy": {
                      "type": "user",
                      "name": "Ruth Baker",
                      "initials": "RB",
                      "image": "https://cdn.example/users/120359.49685.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                }
             ],
             "paging" : {
                "page" : 1,
                "pages" : 4,
                "pageSize" : 20,
                "count" : 75
             }
          }
        }
        """

        /**
         * Five agents, each with name, initials and image.
         */
        private val agentsJson = """
        {
            "items": [
                {
                    "name": "Mia Lane",
                    "initials": "ML",
                    "image": "https://avatars.example/users/4338.494.jpg"
                },
                {
                    "name": "Tom Reed",
                    "initials": "TR",
                    "image": "https://avatars.example/users/4359.536.jpg"
                },
                {
                    "name": "Buddy Tester",
                    "initials": "BT",
                    "image": "https://avatars.example/users/4351.538.jpg"
                },
                {
                    "name": "Eva Stone",
                    "initials": "ES",
                    "image": "https://1.gravatar.com/avatar/00000000000000000000000000000000"
                },
                {
                    "name": "Ivan Moss",
                    "initials": "IM",
                    "image": "https://avatars.example/users/4351.538.jpg"
                }
            ]
        }
        """

        /**
         * Two fields: an optional single-line field with no options and a required dropdown with
         * two options, so both required and optional handling are exercised.
         */
        private val customFieldsJson = """
        {
            "items": [{
              "id":5,
              "required":false,
              "type":"singleline",
              "name":"Trello Card",
              "options":[]
           },
           {
              "id":2,
              "required":true,
              "type":"dropdown",
              "name":"Favorite Color",
              "options":[
                 {
                    "id":1,
                    "label":"red"
                 },
                 {
                    "id":5,
                    "label":"blue"
                 }
              ]
           }
        ]
        }
            """

        /**
         * Kept at 75 to match the paging count in the conversation list fixture.
         */
        private val conversationCountJson = """
            {
                "count" : 75
            }
            """
    }
}
