// Stands in for the chat API backend (https://chatapi.melvinia.net/), which can't be had here, and
// for the help desk's agent side of a chat. Only the endpoints ChatApiService calls, on loopback
// over the JDK's com.sun.net.httpserver, answering from the chats it holds and what it was sent;
// chats, messages and agent actions go out as Pusher events through a PusherStandIn, whose
// channel signatures its pusher auth hands out. Requests that are not the chat API's go to
// `others` (for example the Beacon API stand-in), and websocket upgrades go on to the Pusher
// stand-in, so the one address of the SDK's address setting serves all three.
// Start: ChatApiStandIn(PusherStandIn().start()).start() in-process.
//
// Agent side (JSON bodies): POST agent/v1/beacon/{beaconId}/agents {id, displayName, initials,
// photo} puts an agent on line; POST agent/v1/chats/{chatId}/join {agent}, /typing {"typing":
// Boolean}, /messages {"body", "attachment": {"name", "mime", "text"}?}, /end.
package standin.chatapi

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.Buffer
import standin.pusher.PusherStandIn

/**
 * With the default tokenCheck, any non-empty Bearer token passes. A hosted chat API accepts only
 * the tokens it issued. Chats, messages and attachments exist only in this object's in-memory
 * maps, so they are gone when the process ends.
 */
class ChatApiStandIn(
  private val pusher: PusherStandIn,
  /** Whether a Bearer token may use the chat API (for example one the Beacon API stand-in gave out). */
  private val tokenCheck: (String) -> Boolean = { it.isNotEmpty() },
  /** Requests outside the chat API: (method, path with query, headers, body) to (code, body, content type). */
  private val others: ((String, String, Map<String, String>, ByteArray) -> Triple<Int, ByteArray, String?>)? = null
) {

  class Reply(val code: Int, val body: ByteArray = ByteArray(0), val contentType: String = "application/json")

  private class HttpError(val code: Int, message: String) : RuntimeException(message)

  private class Attachment(val id: String, val name: String, val mime: String, val bytes: ByteArray)

  private class Chat(
    val id: String,
    val token: String,
    val customer: Map<String, Any?>,
    val createdAt: String,
    val subject: String,
    val timeline: Any?,
    val sessionAttributes: Any?
  ) {
    var updatedAt: String = createdAt
    var endedAt: String? = null
    var agent: Map<String, Any?>? = null
    var rating: Map<*, *>? = null
    var beaconClosed = 0
    val events = mutableListOf<Map<String, Any?>>()
    val privateChannel get() = "private-chat-$id"
    val presenceChannel get() = "presence-chat-$id"
  }

  private val json = Moshi.Builder().build().adapter(Any::class.java)
  private val chats = linkedMapOf<String, Chat>()
  private val attachments = mutableMapOf<String, Attachment>()
  private val onlineAgents = mutableMapOf<String, MutableList<Map<String, Any?>>>() // beaconId -> agents
  private var lastCustomerId = 5000L
  private var server: HttpServer? = null
  private var front: ServerSocket? = null
  private val connections = Executors.newCachedThreadPool()

  /** The address to give the SDK's address setting, e.g. "http://127.0.0.1:8080/". */
  val url: String get() = front!!.let { "http://${it.inetAddress.hostAddress}:${it.localPort}/" }

  fun start(port: Int = 0): ChatApiStandIn {
    val loopback = InetAddress.getLoopbackAddress()
    server = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
      createContext("/") { exchange -> exchange.use { respond(it) } }
      executor = Executors.newCachedThreadPool()
      start()
    }
    val socket = ServerSocket(port, 50, loopback).also { front = it }
    thread(isDaemon = true, name = "chat-api-stand-in") {
      while (!socket.isClosed) {
        val client = try { socket.accept() } catch (e: IOException) { break }
        connections.execute { forward(client) }
      }
    }
    return this
  }

  fun stop() {
    front?.close()
    front = null
    server?.stop(0)
    server = null
  }

  /** Hands a connection to the Pusher stand-in when it asks for a websocket, else to the HTTP server. */
  private fun forward(client: Socket) = client.use {
    val input = client.getInputStream()
    val head = ByteArrayOutputStream()
    var last = 0
    while (last != 0x0d0a0d0a) {
      val byte = input.read()
      if (byte < 0) return
      head.write(byte)
      last = (last shl 8) or byte
    }
    val isWebSocket = head.toString(Charsets.ISO_8859_1.name()).lowercase().contains("upgrade: websocket")
    val port = if (isWebSocket) pusher.port else server?.address?.port ?: return
    Socket(InetAddress.getLoopbackAddress(), port).use { backend ->
      backend.getOutputStream().write(head.toByteArray())
      val replies = thread(isDaemon = true) {
        try { backend.getInputStream().copyTo(client.getOutputStream()) } catch (_: IOException) { }
        runCatching { client.shutdownOutput() }
      }
      try { input.copyTo(backend.getOutputStream()) } catch (_: IOException) { }
      runCatching { backend.shutdownOutput() }
      replies.join()
    }
  }

  // region what the tests and the example read back

  /** The events of a chat as sent on the wire ("id", "type", "rawBody", "author", "attachments"). */
  @Synchronized
  fun events(chatId: String): List<Map<String, Any?>> = chat(chatId).events.toList()

  @Synchronized
  fun rating(chatId: String): Map<*, *>? = chat(chatId).rating

  @Synchronized
  fun isEnded(chatId: String): Boolean = chat(chatId).endedAt != null

  @Synchronized
  fun chatIds(): List<String> = chats.keys.toList()

  // endregion

  // region agent side

  @Synchronized
  fun agentOnline(beaconId: String, agent: Map<String, Any?>) {
    onlineAgents.getOrPut(beaconId) { mutableListOf() } += agent
  }

  @Synchronized
  fun agentJoins(chatId: String, agent: Map<String, Any?>) {
    val chat = openChat(chatId)
    chat.agent = agentUser(agent)
    chat.updatedAt = now()
    pusher.trigger(chat.presenceChannel, "client-agent-joined-chat", json.toJson(chat.agent))
  }

  @Synchronized
  fun agentTyping(chatId: String, typing: Boolean) {
    val chat = openChat(chatId)
    val agent = chat.agent ?: throw HttpError(409, "No agent has joined")
    val event = if (typing) "client-user-typing" else "client-user-typing-stopped"
    pusher.trigger(chat.presenceChannel, event, json.toJson(mapOf("user" to agent, "isNote" to false)))
  }

  /** The agent's message (with an attachment when one is given); returns its event id. */
  @Synchronized
  fun agentPosts(chatId: String, body: String, attachment: Map<*, *>? = null): String {
    val chat = openChat(chatId)
    val agent = chat.agent ?: throw HttpError(409, "No agent has joined")
    val files = attachment?.let {
      val name = it["name"] as? String ?: throw HttpError(400, "attachment name is required")
      listOf(store(name, it["mime"] as? String ?: "text/plain", (it["text"] as? String).orEmpty().toByteArray()))
    }.orEmpty()
    val event = addEvent(chat, UUID.randomUUID().toString(), body, agent, files)
    pusher.trigger(chat.privateChannel, "message-added", realtimeData("message-added", chat.id, event["id"] as String))
    return event["id"] as String
  }

  @Synchronized
  fun agentEnds(chatId: String) {
    val chat = openChat(chatId)
    chat.endedAt = now()
    pusher.trigger(chat.privateChannel, "chat-ended", realtimeData("chat-ended", chat.id, null))
  }

  // endregion

  private fun respond(exchange: HttpExchange) {
    val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    val body = exchange.requestBody.readBytes()
    val path = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
    val reply = if (isChatApi(path) || others == null) {
      handle(exchange.requestMethod, path, parseQuery(exchange.requestURI.rawQuery), headers, body)
    } else {
      val (code, bytes, type) = others.invoke(exchange.requestMethod, exchange.requestURI.toString(), headers, body)
      Reply(code, bytes, type ?: "application/json")
    }
    exchange.responseHeaders.add("Content-Type", reply.contentType)
    val length = if (reply.code == 204 || reply.body.isEmpty()) -1L else reply.body.size.toLong()
    exchange.sendResponseHeaders(reply.code, length)
    if (length > 0) exchange.responseBody.write(reply.body)
  }

  private fun isChatApi(path: List<String>) =
    (path.size >= 2 && path[0] == "v1" && path[1] in setOf("chats", "pusher", "files")) ||
      (path.size >= 2 && path[0] == "v2" && path[1] == "beacon") || path.firstOrNull() == "agent"

  @Synchronized
  private fun handle(method: String, path: List<String>, query: Map<String, String>, headers: Map<String, String>, body: ByteArray): Reply = try {
    route(method, path, query, headers, body)
  } catch (e: HttpError) {
    jsonReply(e.code, mapOf("status" to e.code, "message" to e.message))
  } catch (e: Exception) {
    jsonReply(400, mapOf("status" to 400, "message" to (e.message ?: e.toString())))
  }

  private fun route(method: String, path: List<String>, query: Map<String, String>, headers: Map<String, String>, body: ByteArray): Reply {
    if (path.firstOrNull() == "agent") return agentRoute(method, path.drop(1), body)
    if (path.size == 4 && path[0] == "v2" && path[3] == "agents" && method == "GET") {
      if (query["deviceId"].isNullOrEmpty()) throw HttpError(400, "deviceId is required")
      return jsonReply(200, mapOf("agents" to onlineAgents[path[2]].orEmpty()))
    }
    if (path.size == 3 && path[1] == "files" && method == "GET") {
      val file = attachments[path[2]] ?: throw HttpError(404, "File not found")
      return Reply(200, file.bytes, file.mime)
    }
    val token = bearer(headers)
    if (path == listOf("v1", "pusher", "auth") && method == "POST") return pusherAuth(token, headers, body)
    if (path.size < 3 || path[1] != "chats") throw HttpError(404, "Not found")
    val chatId = path[2]
    val rest = path.drop(3)
    if (rest.isEmpty() && method == "PUT") return startChat(chatId, token, body)
    val chat = chats[chatId]?.takeIf { it.token == token || tokenCheck(token) } ?: throw HttpError(404, "Chat $chatId not found")
    return when {
      rest.isEmpty() && method == "GET" -> jsonReply(200, envelope(chat))
      rest.size == 2 && rest[0] == "messages" && method == "PUT" -> addMessage(chat, rest[1], body)
      rest == listOf("attachments") && method == "POST" -> addAttachment(chat, headers, body)
      rest == listOf("leave") && method == "PUT" -> {
        chat.endedAt = chat.endedAt ?: now()
        jsonReply(200, envelope(chat))
      }
      rest == listOf("events") && method == "GET" -> eventsPage(chat, query["page"]?.toIntOrNull() ?: 1)
      rest == listOf("events", "count") && method == "GET" ->
        jsonReply(200, mapOf("results" to mapOf(chat.id to chat.events.count { it["type"] == "message" })))
      rest.size == 2 && rest[0] == "events" && method == "GET" ->
        jsonReply(200, chat.events.find { it["id"] == rest[1] } ?: throw HttpError(404, "Event not found"))
      rest == listOf("beacon-closed") && method == "PUT" -> {
        chat.beaconClosed++
        jsonReply(200, chat.customer)
      }
      rest == listOf("rating") && method == "PUT" -> {
        val rating = json.fromJson(body.decodeToString()) as Map<*, *>
        if ((rating["code"] as? Number)?.toInt() !in 1..3) throw HttpError(422, "code must be 1, 2 or 3")
        chat.rating = rating
        Reply(204)
      }
      else -> throw HttpError(404, "Not found")
    }
  }

  private fun bearer(headers: Map<String, String>): String {
    val token = headers["authorization"]?.removePrefix("Bearer ")?.trim().orEmpty()
    if (!tokenCheck(token)) throw HttpError(401, "Unauthorized")
    return token
  }

  private fun startChat(chatId: String, token: String, body: ByteArray): Reply {
    chats[chatId]?.let { if (it.token == token) return jsonReply(200, envelope(it)) else throw HttpError(409, "Chat $chatId exists") }
    val sent = json.fromJson(body.decodeToString()) as Map<*, *>
    val subject = sent["subject"] as? String ?: throw HttpError(400, "subject is required")
    val customer = mapOf("id" to ++lastCustomerId, "type" to "customer", "displayName" to null, "initials" to null, "photo" to null)
    val chat = Chat(chatId, token, customer, now(), subject, sent["timeline"], sent["sessionAttributes"])
    chats[chatId] = chat
    if (subject.isNotEmpty()) addEvent(chat, UUID.randomUUID().toString(), subject, customer, emptyList())
    return jsonReply(200, envelope(chat))
  }

  private fun addMessage(chat: Chat, messageId: String, body: ByteArray): Reply {
    if (chat.endedAt != null) throw HttpError(409, "Chat has ended")
    val sent = json.fromJson(body.decodeToString()) as Map<*, *>
    if (sent["id"] != messageId) throw HttpError(400, "id does not match the path")
    if (chat.events.none { it["id"] == messageId }) {
      addEvent(chat, messageId, sent["body"] as? String ?: throw HttpError(400, "body is required"), chat.customer, emptyList())
    }
    return jsonReply(200, envelope(chat))
  }

  private fun addAttachment(chat: Chat, headers: Map<String, String>, body: ByteArray): Reply {
    val boundary = headers["content-type"]?.toMediaType()?.parameter("boundary") ?: throw HttpError(400, "multipart expected")
    val files = mutableListOf<Attachment>()
    MultipartReader(Buffer().write(body), boundary).use { reader ->
      while (true) {
        val part = reader.nextPart() ?: break
        val disposition = part.headers["Content-Disposition"].orEmpty()
        if (!disposition.contains("name=\"attachments[]\"")) continue
        val name = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "attachment"
        files += store(name, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
      }
    }
    if (files.isEmpty()) throw HttpError(400, "attachments[] is required")
    return jsonReply(200, addEvent(chat, UUID.randomUUID().toString(), "", chat.customer, files))
  }

  private fun eventsPage(chat: Chat, page: Int): Reply {
    val lastPage = maxOf(1, (chat.events.size + PAGE_SIZE - 1) / PAGE_SIZE)
    val results = chat.events.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
    val pagination = mapOf("page" to page, "lastPage" to lastPage, "pageSize" to PAGE_SIZE, "totalCount" to chat.events.size)
    return jsonReply(200, mapOf("results" to results, "pagination" to pagination))
  }

  /** Signs the channel of a chat the token owns; presence channels also get the customer as member. */
  private fun pusherAuth(token: String, headers: Map<String, String>, body: ByteArray): Reply {
    val boundary = headers["content-type"]?.toMediaType()?.parameter("boundary") ?: throw HttpError(400, "multipart expected")
    val fields = mutableMapOf<String, String>()
    MultipartReader(Buffer().write(body), boundary).use { reader ->
      while (true) {
        val part = reader.nextPart() ?: break
        val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
        fields[name] = part.body.readUtf8()
      }
    }
    val socketId = fields["socket_id"] ?: throw HttpError(400, "socket_id is required")
    val channel = fields["channel_name[0]"] ?: throw HttpError(400, "channel_name[0] is required")
    val chat = chats.values.find { channel == it.privateChannel || channel == it.presenceChannel }
    if (chat == null || chat.token != token) return jsonReply(200, mapOf(channel to mapOf("status" to 403, "data" to mapOf("auth" to ""))))
    val channelData = if (channel == chat.presenceChannel) json.toJson(mapOf("user_id" to chat.customer["id"].toString(), "user_info" to chat.customer)) else null
    val data = mapOf("auth" to pusher.sign(socketId, channel, channelData), "channel_data" to channelData)
    return jsonReply(200, mapOf(channel to mapOf("status" to 200, "data" to data)))
  }

  private fun agentRoute(method: String, path: List<String>, body: ByteArray): Reply {
    if (method != "POST") throw HttpError(404, "Not found")
    val sent = if (body.isEmpty()) emptyMap<Any, Any>() else json.fromJson(body.decodeToString()) as Map<*, *>
    @Suppress("UNCHECKED_CAST")
    when {
      path.size == 4 && path[0] == "v1" && path[1] == "beacon" && path[3] == "agents" -> agentOnline(path[2], sent as Map<String, Any?>)
      path.size == 4 && path[0] == "v1" && path[1] == "chats" && path[3] == "join" -> agentJoins(path[2], sent as Map<String, Any?>)
      path.size == 4 && path[0] == "v1" && path[1] == "chats" && path[3] == "typing" -> agentTyping(path[2], sent["typing"] == true)
      path.size == 4 && path[0] == "v1" && path[1] == "chats" && path[3] == "messages" ->
        return jsonReply(200, mapOf("eventId" to agentPosts(path[2], sent["body"] as? String ?: "", sent["attachment"] as? Map<*, *>)))
      path.size == 4 && path[0] == "v1" && path[1] == "chats" && path[3] == "end" -> agentEnds(path[2])
      else -> throw HttpError(404, "Not found")
    }
    return Reply(204)
  }

  private fun chat(chatId: String) = chats[chatId] ?: throw IllegalArgumentException("No chat $chatId")

  private fun openChat(chatId: String): Chat {
    val chat = chats[chatId] ?: throw HttpError(404, "Chat $chatId not found")
    if (chat.endedAt != null) throw HttpError(409, "Chat has ended")
    return chat
  }

  private fun agentUser(agent: Map<String, Any?>): Map<String, Any?> {
    val id = (agent["id"] as? Number)?.toLong() ?: throw HttpError(400, "agent id is required")
    return mapOf("id" to id, "type" to "agent", "displayName" to agent["displayName"], "initials" to agent["initials"], "photo" to agent["photo"])
  }

  private fun store(name: String, mime: String, bytes: ByteArray): Attachment =
    Attachment(UUID.randomUUID().toString(), name, mime, bytes).also { attachments[it.id] = it }

  private fun addEvent(chat: Chat, id: String, body: String, author: Map<String, Any?>?, files: List<Attachment>): Map<String, Any?> {
    val event = mapOf(
      "id" to id,
      "type" to "message",
      "rawBody" to body,
      "createdAt" to now(),
      "author" to author,
      "attachments" to files.map {
        mapOf("id" to it.id, "name" to it.name, "url" to "${url}v1/files/${it.id}", "size" to it.bytes.size, "mime" to it.mime)
      }
    )
    chat.events += event
    chat.updatedAt = event["createdAt"] as String
    return event
  }

  private fun envelope(chat: Chat) = mapOf(
    "id" to chat.id,
    "createdAt" to chat.createdAt,
    "updatedAt" to chat.updatedAt,
    "endedAt" to chat.endedAt,
    "agent" to chat.agent,
    "customer" to chat.customer,
    "pusher" to listOf(chat.privateChannel, chat.presenceChannel)
  )

  private fun realtimeData(action: String, chatId: String, eventId: String?) =
    json.toJson(mapOf("data" to mapOf("action" to action, "chatId" to chatId, "eventId" to eventId, "timestamp" to System.currentTimeMillis())))

  private fun jsonReply(code: Int, value: Any?) = Reply(code, json.toJson(value).toByteArray())

  private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (name, value) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
  }

  private fun now(): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC))

  companion object {
    private const val PAGE_SIZE = 10
  }
}

/**
 * The chat API with the Beacon API stand-in behind it on one address, and the Pusher stand-in:
 * chat tokens are checked with [tokenCheck], by default against those the Beacon API stand-in gave out.
 */
fun chatBackEnd(
  beaconApi: standin.beaconapi.BeaconApiStandIn,
  pusher: PusherStandIn,
  tokenCheck: (String) -> Boolean = { beaconApi.chatTokenOwner(it) != null }
) = ChatApiStandIn(pusher, tokenCheck) { method, target, headers, body ->
  val uri = java.net.URI(target)
  val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (name, value) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
  }
  val reply = beaconApi.handle(standin.beaconapi.BeaconApiStandIn.Request(method, uri.rawPath, query, headers, body))
  Triple(reply.code, reply.body, reply.headers.find { it.first.equals("Content-Type", true) }?.second)
}

/** The example's back end on one address: the chat API, the Beacon API stand-in behind it and the Pusher stand-in. */
fun main(args: Array<String>) {
  val beaconApi = standin.beaconapi.BeaconApiStandIn(java.io.File(args.getOrElse(1) { "stubs/standin/beaconapi/beacon-api-data.json" }))
  val standIn = chatBackEnd(beaconApi, PusherStandIn().start())
  standIn.start(args.getOrNull(0)?.toInt() ?: 8080)
  println("Chat API, Beacon API and Pusher stand-ins at ${standIn.url}")
}
