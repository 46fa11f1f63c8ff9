// Stands in for the Beacon API backend (https://beaconapi.example/v1/ and https://api.example/v1/),
// which can't be had here, plus one call of the help desk's agents (an agent's reply). Only the
// endpoints the SDK calls, on loopback over the JDK's com.sun.net.httpserver; it answers from the
// beacons and docs articles of the data file beside it (beacon-api-data.json) and from what it
// was sent. Start: BeaconApiStandIn().start(port) in-process, or main(port) for the example.
package standin.beaconapi

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import okhttp3.MultipartReader
import okio.Buffer

class BeaconApiStandIn(dataFile: File = File("stubs/standin/beaconapi/beacon-api-data.json")) {

  /** A request as the server received it; header names in lower case. */
  class Request(
    val method: String,
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val headers: Map<String, String> = emptyMap(),
    val body: ByteArray = ByteArray(0)
  )

  class Reply(val code: Int, val body: ByteArray = ByteArray(0), val headers: List<Pair<String, String>> = emptyList())

  private class Thread(
    val id: String,
    val createdAt: String,
    val body: String,
    val createdBy: Map<String, Any?>,
    val attachments: List<Upload>,
    var customerViewed: Boolean
  )

  private class Conversation(
    val id: String,
    val beaconId: String,
    val owner: String,
    val subject: String,
    val fields: List<Any?>,
    val activity: List<Any?>,
    val sessionAttributes: Map<*, *>,
    val threads: MutableList<Thread> = mutableListOf(),
    val subscribers: MutableSet<String> = mutableSetOf()
  )

  private class Upload(val id: String, val beaconId: String, val owner: String, val filename: String, val mimeType: String, val bytes: ByteArray, val createdAt: String)

  private class Auth(val email: String, val deviceId: String?, val signature: String?) {
    val owner get() = email.ifEmpty { "device:$deviceId" }
  }

  private class HttpError(val code: Int, message: String) : RuntimeException(message)

  private val json = Moshi.Builder().build().adapter(Any::class.java)

  @Suppress("UNCHECKED_CAST")
  private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>

  @Suppress("UNCHECKED_CAST")
  private val beacons = data["beacons"] as Map<String, Map<String, Any?>>

  @Suppress("UNCHECKED_CAST")
  private val articles = (data["articles"] as List<Map<String, Any?>>).associateBy { it["id"] as String }
  private val searchPageSize = (data["searchPageSize"] as Number).toInt()
  private val listPageSize = (data["listPageSize"] as Number).toInt()

  private var lastId = 1000
  private val customers = mutableMapOf<String, MutableMap<String, Any?>>() // "beaconId/email" -> record
  private val feedback = mutableMapOf<String, String>() // "articleId/deviceId" -> rating
  private val conversations = linkedMapOf<String, Conversation>()
  private val uploads = mutableMapOf<String, Upload>()
  private val pushTokens = mutableMapOf<String, String>() // "beaconId/appId/deviceId" -> token
  private val chatTokens = mutableMapOf<String, Map<String, String>>()
  private val docsVisits = mutableMapOf<String, Int>() // docs session id -> requests

  private var server: HttpServer? = null

  /** The address to give the SDK's address setting, e.g. "http://127.0.0.1:8080/". */
  val url: String get() = server!!.address.let { "http://${it.hostString}:${it.port}/" }

  /** Listens on loopback; port 0 takes a free one. */
  fun start(port: Int = 0): BeaconApiStandIn {
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
      createContext("/") { exchange -> exchange.use { respond(it) } }
      executor = Executors.newCachedThreadPool()
      start()
    }
    return this
  }

  fun stop() {
    server?.stop(0)
    server = null
  }

  /** Who a chat token was given to (beaconId, deviceId, email, name), for the chat API's check. */
  @Synchronized
  fun chatTokenOwner(token: String): Map<String, String>? = chatTokens[token]

  private fun respond(exchange: HttpExchange) {
    val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    val reply = handle(
      Request(exchange.requestMethod, exchange.requestURI.rawPath, parseQuery(exchange.requestURI.rawQuery), headers, exchange.requestBody.readBytes())
    )
    reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
    val length = if (reply.code == 204 || reply.body.isEmpty()) -1L else reply.body.size.toLong()
    exchange.sendResponseHeaders(reply.code, length)
    if (length > 0) exchange.responseBody.write(reply.body)
  }

  /** Every request received, in order, for callers that check what the SDK sent. */
  val received = mutableListOf<Request>()

  @Synchronized
  fun handle(request: Request): Reply = try {
    received += request
    route(request, request.path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") })
  } catch (e: HttpError) {
    jsonReply(e.code, mapOf("status" to e.code, "message" to e.message))
  }

  private fun route(request: Request, segments: List<String>): Reply {
    if (segments.size >= 2 && segments[0] == "agent" && segments[1] == "v1") {
      return agentRoute(request, segments.drop(2))
    }
    if (segments.size < 2 || segments[0] != "v1") throw HttpError(404, "Not found")
    val beaconId = segments[1]
    val beacon = beacons[beaconId] ?: throw HttpError(404, "Unknown beacon $beaconId")
    val rest = segments.drop(2)
    val method = request.method
    return when {
      rest.isEmpty() && method == "GET" -> jsonReply(200, beacon["config"])
      rest == listOf("agents") && method == "GET" -> jsonReply(200, mapOf("items" to beacon["agents"]))
      rest == listOf("docs", "suggestions") && method == "GET" -> suggestions(beacon)
      rest == listOf("docs", "articles") && method == "GET" -> search(request, beacon)
      rest.size == 3 && rest[0] == "docs" && rest[1] == "articles" && method == "GET" -> article(request, beacon, rest[2])
      rest.size == 5 && rest[0] == "docs" && rest[3] == "feedback" && method == "PUT" -> articleFeedback(request, rest[2], rest[4])
      rest == listOf("fields", "contact-form") && method == "GET" -> jsonReply(200, mapOf("items" to beacon["customFields"]))
      rest == listOf("customers") && method == "PUT" -> identify(request, beaconId)
      rest == listOf("conversations") && method == "POST" -> createConversation(request, beaconId, beacon)
      rest == listOf("conversations") && method == "GET" -> listConversations(request, beaconId)
      rest == listOf("conversations", "count") && method == "GET" -> countConversations(request, beaconId)
      rest.size == 2 && rest[0] == "conversations" && method == "GET" -> getConversation(request, beaconId, rest[1])
      rest.size == 3 && rest[0] == "conversations" && rest[2] == "threads" && method == "GET" -> threadsPage(request, beaconId, rest[1])
      rest.size == 5 && rest[0] == "conversations" && rest[4] == "read" && method == "GET" -> markRead(request, beaconId, rest[1], rest[3])
      rest.size == 3 && rest[0] == "conversations" && rest[2] == "reply" && method == "POST" -> customerReply(request, beaconId, rest[1])
      rest.size == 4 && rest[0] == "conversations" && rest[2] == "attachments" && method == "GET" -> threadAttachment(request, beaconId, rest[1], rest[3])
      rest.size == 3 && rest[0] == "conversations" && rest[2] == "mobile-subscriber" && method == "PUT" -> subscribe(request, beaconId, rest[1])
      rest == listOf("attachments") && method == "POST" -> upload(request, beaconId)
      rest.size == 2 && rest[0] == "attachments" && method == "GET" -> download(request, beaconId, rest[1])
      rest.size == 4 && rest[0] == "mobile-apps" && rest[2] == "push-tokens" && method == "PUT" -> registerPushToken(request, beaconId, beacon, rest[1], rest[3])
      rest == listOf("chat", "token") && method == "GET" -> chatToken(beaconId, request, auth(request, beacon))
      rest == listOf("chat", "anonymous", "token") && method == "GET" -> chatToken(beaconId, request, null)
      else -> throw HttpError(404, "Not found")
    }
  }

  // region docs

  private fun docsDomain(beacon: Map<String, Any?>): String =
    ((config(beacon)["docs"] as? Map<*, *>)?.get("domains") as? List<*>)?.firstOrNull() as? String ?: "docs.standin.example"

  private fun config(beacon: Map<String, Any?>) = beacon["config"] as Map<*, *>

  private fun articleUrl(beacon: Map<String, Any?>, id: String) = "https://${docsDomain(beacon)}/article/$id"

  private fun preview(beacon: Map<String, Any?>, article: Map<String, Any?>) = mapOf(
    "id" to article["id"], "name" to article["name"], "preview" to article["preview"], "url" to articleUrl(beacon, article["id"] as String)
  )

  private fun suggestions(beacon: Map<String, Any?>): Reply {
    val items = (beacon["suggestions"] as List<*>).map { entry ->
      when (entry) {
        is String -> mapOf("type" to "article", "suggestion" to preview(beacon, articles[entry] ?: throw HttpError(500, "No article $entry")))
        else -> mapOf("type" to "link", "suggestion" to entry)
      }
    }
    return jsonReply(200, mapOf("items" to items))
  }

  /** Every word of the query must appear in an article's name or text; name hits come first. */
  private fun search(request: Request, beacon: Map<String, Any?>): Reply {
    val words = words(request.query["query"].orEmpty())
    val page = request.query["page"]?.toIntOrNull() ?: 1
    val hits = articles.values
      .filter { article -> words.isNotEmpty() && words.all { it in searchText(article) } }
      .sortedByDescending { article -> words.count { it in words(article["name"] as String) } }
    val items = hits.drop((page - 1) * searchPageSize).take(searchPageSize).map { preview(beacon, it) }
    return jsonReply(200, mapOf("items" to items, "paging" to paging(page, searchPageSize, hits.size)), docsCookies(request))
  }

  private fun article(request: Request, beacon: Map<String, Any?>, articleId: String): Reply {
    val article = articles[articleId] ?: throw HttpError(404, "Article not found")
    val related = (article["related"] as List<*>).mapNotNull { articles[it] }
    // Links in the text to docs articles, and the related articles' own urls, map to their ids.
    val linked = Regex("https://${Regex.escape(docsDomain(beacon))}/article/([\\w-]+)")
      .findAll(article["text"] as String)
      .filter { articles.containsKey(it.groupValues[1]) }
      .associate { it.value to it.groupValues[1] } +
      related.associate { articleUrl(beacon, it["id"] as String) to it["id"] as String }
    val body = mapOf(
      "id" to articleId,
      "name" to article["name"],
      "text" to article["text"],
      "related" to related.map { preview(beacon, it) },
      "url" to articleUrl(beacon, articleId),
      "linkedArticleIds" to linked,
      "deviceHasLeftFeedback" to feedback.containsKey("$articleId/${request.query["deviceId"]}")
    )
    return jsonReply(200, body, docsCookies(request))
  }

  private fun articleFeedback(request: Request, articleId: String, deviceId: String): Reply {
    if (!articles.containsKey(articleId)) throw HttpError(404, "Article not found")
    val rating = body(request)["rating"] as? String
    if (rating != "positive" && rating != "negative") throw HttpError(400, "rating must be positive or negative")
    if (feedback.containsKey("$articleId/$deviceId")) throw HttpError(409, "This device has rated the article")
    feedback["$articleId/$deviceId"] = rating
    return Reply(204)
  }

  /** A docs session cookie (kept when the request sends one) and the count of its visits. */
  private fun docsCookies(request: Request): List<Pair<String, String>> {
    val sent = request.headers["cookie"].orEmpty().split(';').map { it.trim().split('=', limit = 2) }
      .filter { it.size == 2 }.associate { it[0] to it[1] }
    val session = sent["beacon_docs_session_id"].takeUnless { it.isNullOrEmpty() } ?: UUID.randomUUID().toString()
    val visits = (docsVisits[session] ?: 0) + 1
    docsVisits[session] = visits
    return listOf(
      "Set-Cookie" to "beacon_docs_session_id=$session; Path=/; HttpOnly",
      "Set-Cookie" to "beacon_docs_visit=$visits; Path=/"
    )
  }

  private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

  private fun searchText(article: Map<String, Any?>) =
    words("${article["name"]} ${(article["text"] as String).replace(Regex("<[^>]*>"), " ")}").toSet()

  // endregion

  // region customers and conversations

  /** "Beacon Email=<email>,Signature=<signature>" or "Beacon Email=<email>,DeviceId=<installId>". */
  private fun auth(request: Request, beacon: Map<String, Any?>): Auth {
    val header = request.headers["authorization"] ?: throw HttpError(401, "Authorization missing")
    if (!header.startsWith("Beacon ")) throw HttpError(401, "Unknown authorization scheme")
    val parts = header.removePrefix("Beacon ").split(',').map { it.split('=', limit = 2) }
      .filter { it.size == 2 }.associate { it[0].trim() to it[1] }
    val auth = Auth(parts["Email"] ?: throw HttpError(401, "Email missing"), parts["DeviceId"], parts["Signature"])
    val secure = (config(beacon)["messaging"] as? Map<*, *>)?.get("authType") == "secure"
    when {
      secure && auth.signature.isNullOrEmpty() -> throw HttpError(401, "This beacon needs a signature")
      auth.signature.isNullOrEmpty() && auth.deviceId.isNullOrEmpty() -> throw HttpError(401, "DeviceId or Signature missing")
      auth.email.isEmpty() && auth.deviceId.isNullOrEmpty() -> throw HttpError(401, "Nobody to act for")
    }
    return auth
  }

  private fun identify(request: Request, beaconId: String): Reply {
    val auth = auth(request, beacons.getValue(beaconId))
    if (auth.email.isEmpty()) throw HttpError(401, "Identifying needs an email")
    val sent = body(request)
    val existing = customers["$beaconId/${auth.email}"]
    val record = existing ?: mutableMapOf<String, Any?>("email" to auth.email)
    listOf("name", "company", "jobTitle", "avatar").forEach { key -> sent[key]?.let { record[key] = it } }
    record["attributes"] = (record["attributes"] as? Map<*, *>).orEmpty() + (sent["attributes"] as? Map<*, *>).orEmpty()
    customers["$beaconId/${auth.email}"] = record
    return jsonReply(200, mapOf("status" to if (existing == null) "CREATED" else "UPDATED"))
  }

  private fun createConversation(request: Request, beaconId: String, beacon: Map<String, Any?>): Reply {
    val auth = auth(request, beacon)
    val sent = body(request)
    val text = sent["text"] as? String
    if (text.isNullOrBlank()) throw HttpError(400, "text is required")
    val fieldIds = (beacon["customFields"] as List<*>).map { ((it as Map<*, *>)["id"] as Number).toInt() }
    val fields = sent["fields"] as? List<*> ?: emptyList<Any>()
    fields.forEach { field ->
      val id = ((field as? Map<*, *>)?.get("id") as? Number)?.toInt()
      if (id !in fieldIds) throw HttpError(400, "Unknown custom field $id")
    }
    val name = (sent["name"] as? String).orEmpty()
    if (auth.email.isNotEmpty()) {
      val record = customers.getOrPut("$beaconId/${auth.email}") { mutableMapOf("email" to auth.email) }
      if (name.isNotEmpty()) record["name"] = name
    }
    val conversation = Conversation(
      id = nextId(),
      beaconId = beaconId,
      owner = auth.owner,
      subject = (sent["subject"] as? String).orEmpty(),
      fields = fields,
      activity = sent["activity"] as? List<*> ?: emptyList<Any>(),
      sessionAttributes = sent["sessionAttributes"] as? Map<*, *> ?: emptyMap<Any, Any>()
    )
    conversation.threads += customerThread(auth, name, text, ownUploads(sent["attachmentIds"], beaconId, auth))
    conversations[conversation.id] = conversation
    return Reply(201, headers = listOf("Resource-ID" to conversation.id))
  }

  private fun customerReply(request: Request, beaconId: String, conversationId: String): Reply {
    val auth = auth(request, beacons.getValue(beaconId))
    val conversation = ownConversation(beaconId, conversationId, auth)
    val sent = body(request)
    val text = sent["text"] as? String
    if (text.isNullOrBlank()) throw HttpError(400, "text is required")
    val name = customers["$beaconId/${auth.email}"]?.get("name") as? String ?: ""
    val thread = customerThread(auth, name, text, ownUploads(sent["attachmentIds"], beaconId, auth))
    conversation.threads += thread
    return Reply(201, headers = listOf("Resource-ID" to thread.id))
  }

  private fun customerThread(auth: Auth, name: String, text: String, attachments: List<Upload>) = Thread(
    id = nextId(),
    createdAt = now(),
    body = text,
    createdBy = mapOf("type" to "self", "name" to name.ifEmpty { auth.email }, "initials" to initials(name.ifEmpty { auth.email })),
    attachments = attachments,
    customerViewed = true
  )

  private fun ownUploads(ids: Any?, beaconId: String, auth: Auth): List<Upload> = (ids as? List<*>).orEmpty().map { id ->
    uploads[id]?.takeIf { it.beaconId == beaconId && it.owner == auth.owner } ?: throw HttpError(400, "Unknown attachment $id")
  }

  private fun ownConversation(beaconId: String, conversationId: String, auth: Auth): Conversation =
    conversations[conversationId]?.takeIf { it.beaconId == beaconId && it.owner == auth.owner }
      ?: throw HttpError(404, "Conversation not found")

  private fun ownConversations(beaconId: String, auth: Auth) =
    conversations.values.filter { it.beaconId == beaconId && it.owner == auth.owner }
      .sortedByDescending { it.threads.last().createdAt + it.threads.last().id.padStart(12, '0') }

  /** 404 when the customer has none, as the backend answers. */
  private fun countConversations(request: Request, beaconId: String): Reply {
    val count = ownConversations(beaconId, auth(request, beacons.getValue(beaconId))).size
    if (count == 0) throw HttpError(404, "No conversations")
    return jsonReply(200, mapOf("count" to count))
  }

  private fun listConversations(request: Request, beaconId: String): Reply {
    val all = ownConversations(beaconId, auth(request, beacons.getValue(beaconId)))
    val page = request.query["page"]?.toIntOrNull() ?: 1
    val items = all.drop((page - 1) * listPageSize).take(listPageSize).map { conversation ->
      mapOf(
        "id" to conversation.id,
        "threadCount" to conversation.threads.size,
        "subject" to conversation.subject,
        "firstThread" to threadPreview(conversation.threads.first()),
        "lastThread" to threadPreview(conversation.threads.last()),
        "agents" to participants(conversation)
      )
    }
    return jsonReply(200, mapOf("items" to items, "paging" to paging(page, listPageSize, all.size)))
  }

  /** The conversation with its first page of threads, newest first. */
  private fun getConversation(request: Request, beaconId: String, conversationId: String): Reply {
    val conversation = ownConversation(beaconId, conversationId, auth(request, beacons.getValue(beaconId)))
    return jsonReply(
      200, mapOf(
        "id" to conversation.id,
        "threadCount" to conversation.threads.size,
        "subject" to conversation.subject,
        "firstThread" to threadPreview(conversation.threads.first()),
        "lastThread" to threadPreview(conversation.threads.last()),
        "agents" to participants(conversation),
        "threads" to conversation.threads.asReversed().take(listPageSize).map(::thread),
        "linkedArticleIds" to emptyMap<String, String>()
      )
    )
  }

  private fun threadsPage(request: Request, beaconId: String, conversationId: String): Reply {
    val conversation = ownConversation(beaconId, conversationId, auth(request, beacons.getValue(beaconId)))
    val page = request.query["page"]?.toIntOrNull() ?: 1
    val items = conversation.threads.asReversed().drop((page - 1) * listPageSize).take(listPageSize).map(::thread)
    return jsonReply(200, mapOf("items" to items, "paging" to paging(page, listPageSize, conversation.threads.size)))
  }

  private fun markRead(request: Request, beaconId: String, conversationId: String, threadId: String): Reply {
    val conversation = ownConversation(beaconId, conversationId, auth(request, beacons.getValue(beaconId)))
    val thread = conversation.threads.find { it.id == threadId } ?: throw HttpError(404, "Thread not found")
    thread.customerViewed = true
    return Reply(204)
  }

  private fun participants(conversation: Conversation) =
    conversation.threads.map { it.createdBy }.filter { it["type"] == "user" }.distinctBy { it["name"] }
      .map { mapOf("name" to it["name"], "initials" to it["initials"], "image" to it["image"]) }

  private fun threadPreview(thread: Thread) = mapOf(
    "id" to thread.id,
    "preview" to thread.body.replace(Regex("<[^>]*>"), "").take(PREVIEW_LENGTH),
    "createdAt" to thread.createdAt,
    "customerViewed" to thread.customerViewed,
    "type" to "message",
    "createdBy" to thread.createdBy,
    "attachments" to thread.attachments.map { mapOf("id" to it.id.toInt(), "mimeTypeAt" to it.mimeType, "filename" to it.filename) }
  )

  private fun thread(thread: Thread) = mapOf(
    "id" to thread.id,
    "createdAt" to thread.createdAt,
    "customerViewed" to thread.customerViewed,
    "body" to thread.body,
    "createdBy" to thread.createdBy,
    "attachments" to thread.attachments.map { mapOf("id" to it.id, "createdAt" to it.createdAt, "mimeType" to it.mimeType, "filename" to it.filename) },
    "type" to "message"
  )

  // endregion

  // region attachments

  private fun upload(request: Request, beaconId: String): Reply {
    val auth = auth(request, beacons.getValue(beaconId))
    val boundary = request.headers["content-type"]?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) throw HttpError(400, "multipart/form-data expected")
    MultipartReader(Buffer().write(request.body), boundary).use { reader ->
      while (true) {
        val part = reader.nextPart() ?: break
        val disposition = part.headers["Content-Disposition"].orEmpty()
        if (!disposition.contains("name=\"file\"")) continue
        val bytes = part.body.readByteArray()
        if (bytes.size > MAX_UPLOAD) throw HttpError(413, "File too large")
        val upload = Upload(
          id = nextId(),
          beaconId = beaconId,
          owner = auth.owner,
          filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "file",
          mimeType = part.headers["Content-Type"] ?: "application/octet-stream",
          bytes = bytes,
          createdAt = now()
        )
        uploads[upload.id] = upload
        return Reply(201, headers = listOf("Resource-Id" to upload.id))
      }
    }
    throw HttpError(400, "No part named file")
  }

  private fun download(request: Request, beaconId: String, attachmentId: String): Reply {
    val auth = auth(request, beacons.getValue(beaconId))
    val upload = uploads[attachmentId]?.takeIf { it.beaconId == beaconId && it.owner == auth.owner }
      ?: throw HttpError(404, "Attachment not found")
    return Reply(200, upload.bytes, listOf("Content-Type" to upload.mimeType))
  }

  private fun threadAttachment(request: Request, beaconId: String, conversationId: String, attachmentId: String): Reply {
    val conversation = ownConversation(beaconId, conversationId, auth(request, beacons.getValue(beaconId)))
    val upload = conversation.threads.flatMap { it.attachments }.find { it.id == attachmentId }
      ?: throw HttpError(404, "Attachment not found")
    return Reply(200, upload.bytes, listOf("Content-Type" to upload.mimeType))
  }

  // endregion

  // region push and chat

  /** 404 when the app is not registered with the beacon or the customer has no record yet. */
  private fun registerPushToken(request: Request, beaconId: String, beacon: Map<String, Any?>, appId: String, deviceId: String): Reply {
    val auth = auth(request, beacon)
    if (appId !in (beacon["mobileApps"] as List<*>)) throw HttpError(404, "App $appId is not registered")
    if (!customers.containsKey("$beaconId/${auth.email}")) throw HttpError(404, "No customer record")
    val token = body(request)["token"] as? String
    if (token.isNullOrEmpty()) throw HttpError(400, "token is required")
    pushTokens["$beaconId/$appId/$deviceId"] = token
    return Reply(204)
  }

  private fun subscribe(request: Request, beaconId: String, conversationId: String): Reply {
    val conversation = ownConversation(beaconId, conversationId, auth(request, beacons.getValue(beaconId)))
    val deviceId = body(request)["deviceId"] as? String
    if (deviceId.isNullOrEmpty()) throw HttpError(400, "deviceId is required")
    conversation.subscribers += deviceId
    return Reply(204)
  }

  /** The push token registered for a device, if any. */
  @Synchronized
  fun pushToken(beaconId: String, appId: String, deviceId: String): String? = pushTokens["$beaconId/$appId/$deviceId"]

  private fun chatToken(beaconId: String, request: Request, auth: Auth?): Reply {
    val deviceId = request.query["deviceId"]
    if (deviceId.isNullOrEmpty()) throw HttpError(400, "deviceId is required")
    val token = UUID.randomUUID().toString().replace("-", "")
    chatTokens[token] = mapOf(
      "beaconId" to beaconId, "deviceId" to deviceId, "email" to auth?.email.orEmpty(), "name" to request.query["name"].orEmpty()
    )
    return jsonReply(200, mapOf("token" to token))
  }

  // endregion

  /** The agents' side: POST agent/v1/{beaconId}/conversations/{id}/reply {"agentId", "text"}. */
  private fun agentRoute(request: Request, segments: List<String>): Reply {
    if (segments.size != 4 || segments[1] != "conversations" || segments[3] != "reply" || request.method != "POST") {
      throw HttpError(404, "Not found")
    }
    val beacon = beacons[segments[0]] ?: throw HttpError(404, "Unknown beacon")
    val conversation = conversations[segments[2]]?.takeIf { it.beaconId == segments[0] } ?: throw HttpError(404, "Conversation not found")
    val sent = body(request)
    val agentId = (sent["agentId"] as? Number)?.toInt()
    val agent = (beacon["agents"] as List<*>).map { it as Map<*, *> }.find { (it["id"] as? Number)?.toInt() == agentId }
      ?: throw HttpError(400, "Unknown agent $agentId")
    val text = sent["text"] as? String
    if (text.isNullOrBlank()) throw HttpError(400, "text is required")
    val thread = Thread(
      id = nextId(),
      createdAt = now(),
      body = text,
      createdBy = mapOf("type" to "user", "name" to agent["name"], "initials" to agent["initials"], "image" to agent["image"]),
      attachments = emptyList(),
      customerViewed = false
    )
    conversation.threads += thread
    return Reply(201, headers = listOf("Resource-ID" to thread.id))
  }

  private fun paging(page: Int, pageSize: Int, count: Int) =
    mapOf("page" to page, "pages" to maxOf(1, (count + pageSize - 1) / pageSize), "pageSize" to pageSize, "count" to count)

  @Suppress("UNCHECKED_CAST")
  private fun body(request: Request): Map<String, Any?> = try {
    json.fromJson(String(request.body)) as? Map<String, Any?>
  } catch (e: Exception) {
    null
  } ?: throw HttpError(400, "JSON object expected")

  private fun jsonReply(code: Int, body: Any?, headers: List<Pair<String, String>> = emptyList()) =
    Reply(code, json.toJson(body).toByteArray(), headers + ("Content-Type" to "application/json; charset=utf-8"))

  private fun nextId() = (++lastId).toString()

  private fun now() = ZonedDateTime.now(ZoneOffset.UTC).format(TIMESTAMP)

  private fun initials(name: String) =
    name.split(Regex("[\\s@.]+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }

  private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
    .map { it.split('=', limit = 2) }
    .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

  companion object {
    private const val PREVIEW_LENGTH = 100
    private const val MAX_UPLOAD = 10_000_000
    private val TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
  }
}

/** For the example: `main [port [data file]]` serves until the process ends. */
fun main(args: Array<String>) {
  val standIn = BeaconApiStandIn(File(args.getOrElse(1) { "stubs/standin/beaconapi/beacon-api-data.json" }))
  standIn.start(args.getOrNull(0)?.toInt() ?: 8080)
  println("Beacon API stand-in at ${standIn.url}")
}
