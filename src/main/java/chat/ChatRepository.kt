/*
 * Keeps the current chat's envelope and its users in the local database, keyed by the chat id held
 * in ChatDatastore. Reads come from the database, or for non-cache sources the chat is fetched
 * from the API and passed through storeChatEnvelope, which records the id, saves the users and
 * inserts the mapped envelope. Customer and agent lookups resolve the stored chat row first, then
 * load users through UserRepository.
 */
package chat

import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDAO
import com.melvinia.beacon.internal.data.local.db.ChatEnvelopeDB
import com.melvinia.beacon.internal.data.local.db.DefaultUsers
import com.melvinia.beacon.internal.data.local.db.UserDB
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import app.repository.ConfigSource

internal class ChatRepository(
    private val chatApiClient: ChatApiClient,
    private val chatDatastore: ChatDatastore,
    private val chatDao: ChatEnvelopeDAO,
    private val userRepo: UserRepository,
    private val mapper: ChatEventMapper,
) {

    // region public API

    suspend fun getChatEnvelope(source: ConfigSource): ChatEnvelopeDB? = when (source) {
        // CACHE never touches the network and gives null when no row matches the stored id.
        ConfigSource.CACHE -> findChatDB(
            chatDatastore.chatId)
        else -> fetchAndStoreChat()
    }

    suspend fun storeChatEnvelope(api: ChatEnvelopeApi): ChatEnvelopeDB {
        chatDatastore.chatId = api.id
        // Users are saved before the envelope row that holds their ids; the agent is optional and
        // skipped when null.
        userRepo.saveUser(api.customer)
        api.agent?.let { userRepo.saveUser(it) }
        val db = mapper.envelopeToDb(api)
        chatDao.insert(db)
        return db
    }

    suspend fun getCustomer(): UserDB? {
        // No chat row yields the placeholder customer, while a row whose customer is missing
        // yields null.
        val chat = findChatDB(chatDatastore.chatId) ?: return DefaultUsers.PLACEHOLDER_CUSTOMER_DB
        return userRepo.loadUser(chat.customerId)
    }

    suspend fun getCustomerApi(): UserApi =
        getCustomer()?.let { mapper.userToApi(it, false) } ?: DefaultUsers.PLACEHOLDER_CUSTOMER_API

    suspend fun getAgentUser(): UserDB? {
        return findChatDB(chatDatastore.chatId)?.agentId?.let {
            userRepo.loadUser(it)
        }
    }

    suspend fun assignAgent(api: UserApi) {
        // An agent without an id is ignored, so nothing is saved or updated.
        val id = api.id ?: return
        userRepo.saveUser(api)
        chatDao.updateAgent(id, chatDatastore.chatId)
    }

    private suspend fun fetchAndStoreChat(): ChatEnvelopeDB =
        chatApiClient.getChat(chatDatastore.chatId).let { storeChatEnvelope(it) }

    private suspend fun findChatDB(chatId: String) = chatDao.loadChatDB(chatId)

}
