// Stands in for Pusher Channels (the realtime service the SDK's chat reaches through
// com.pusher.client.Pusher), which can't be had here. A small server of the Pusher websocket
// protocol (version 7) on loopback, on the Java-WebSocket server that pusher-java-client brings:
// connection with a socket id, ping/pong, subscription to private- and presence- channels checked
// against the HMAC-SHA256 signature that PusherStandIn.sign gives (what the chat API stand-in's
// pusher auth hands out), presence members, client events relayed to the other members of the
// channel, and server events (trigger) to every subscriber. Start: PusherStandIn().start().
package standin.pusher

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/**
 * Keeps all connection and channel state in maps guarded by this instance's lock. Unlike Pusher
 * Channels, it never sends its own pings to idle clients, and it relays client events without any
 * app setting having to enable them.
 */
class PusherStandIn(val appKey: String = "YOUR_PUSHER_APP_KEY", private val appSecret: String = "stand-in-secret") {

  private class Member(val userId: String, val userInfo: Any?)

  private val json = Moshi.Builder().build().adapter(Any::class.java)
  private val socketIds = AtomicLong(1000)
  private val sockets = mutableMapOf<WebSocket, String>() // socket -> socket id
  private val channels = mutableMapOf<String, MutableMap<WebSocket, Member?>>() // channel -> subscribers
  private val sent = mutableListOf<Triple<String, String, String>>() // (channel, event, data) of client events

  private var server: WebSocketServer? = null

  /** The port the SDK's address setting should name. */
  val port: Int get() = server!!.port

  fun start(port: Int = 0): PusherStandIn {
    val started = CountDownLatch(1)
    server = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
      override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        if (!handshake.resourceDescriptor.startsWith("/app/$appKey")) {
          conn.close(4001, "Application does not exist")
          return
        }
        val socketId = "${socketIds.incrementAndGet()}.${socketIds.incrementAndGet()}"
        synchronized(this@PusherStandIn) { sockets[conn] = socketId }
        send(conn, "pusher:connection_established", json.toJson(mapOf("socket_id" to socketId, "activity_timeout" to 120)), null)
      }

      override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) = drop(conn)

      override fun onMessage(conn: WebSocket, message: String) = receive(conn, message)

      override fun onError(conn: WebSocket?, ex: Exception) {
        if (conn == null) started.countDown()
      }

      override fun onStart() = started.countDown()
    }.apply {
      isReuseAddr = true
      start()
    }
    started.await(10, TimeUnit.SECONDS)
    return this
  }

  fun stop() {
    server?.stop(1000)
    server = null
  }

  /** The auth string the SDK sends when subscribing: key and the signature of socket, channel and presence data. */
  fun sign(socketId: String, channel: String, channelData: String?): String {
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(appSecret.toByteArray(), "HmacSHA256")) }
    val signed = listOfNotNull(socketId, channel, channelData).joinToString(":")
    return "$appKey:" + mac.doFinal(signed.toByteArray()).joinToString("") { "%02x".format(it) }
  }

  /** A server event to every subscriber of the channel. */
  @Synchronized
  fun trigger(channel: String, event: String, data: String) {
    channels[channel]?.keys?.forEach { send(it, event, data, channel) }
  }

  /** How many sockets are subscribed to the channel. */
  @Synchronized
  fun subscribers(channel: String): Int = channels[channel]?.size ?: 0

  /** Client events received on the channel, as (event, data). */
  @Synchronized
  fun clientEvents(channel: String): List<Pair<String, String>> = sent.filter { it.first == channel }.map { it.second to it.third }

  @Synchronized
  private fun drop(conn: WebSocket) {
    sockets.remove(conn)
    channels.forEach { (channel, members) -> members.remove(conn)?.let { removed(channel, it) } }
  }

  @Synchronized
  private fun receive(conn: WebSocket, message: String) {
    val frame = json.fromJson(message) as? Map<*, *> ?: return
    val event = frame["event"] as? String ?: return
    val data = frame["data"].let { if (it is String) json.fromJson(it.ifEmpty { "{}" }) else it } as? Map<*, *> ?: emptyMap<Any, Any>()
    when {
      event == "pusher:ping" -> send(conn, "pusher:pong", "{}", null)
      event == "pusher:subscribe" -> subscribe(conn, data)
      event == "pusher:unsubscribe" -> (data["channel"] as? String)?.let { channel ->
        channels[channel]?.remove(conn)?.let { removed(channel, it) }
      }
      event.startsWith("client-") -> clientEvent(conn, frame["channel"] as? String, event, frame["data"])
    }
  }

  private fun subscribe(conn: WebSocket, data: Map<*, *>) {
    val channel = data["channel"] as? String ?: return
    val socketId = sockets[conn] ?: return
    val isPresence = channel.startsWith("presence-")
    val channelData = data["channel_data"] as? String
    if (channel.startsWith("private-") || isPresence) {
      val auth = data["auth"] as? String
      if (auth == null || auth != sign(socketId, channel, if (isPresence) channelData else null)) {
        send(conn, "pusher:error", json.toJson(mapOf("code" to 4009, "message" to "Invalid signature for $channel")), null)
        return
      }
    }
    val member = if (isPresence) {
      val info = channelData?.let { json.fromJson(it) as? Map<*, *> }
      // A presence subscription with no channel_data or no user_id joins here under its socket id,
      // whereas Pusher Channels refuses such a subscription.
      Member(info?.get("user_id")?.toString() ?: socketId, info?.get("user_info"))
    } else {
      null
    }
    val members = channels.getOrPut(channel) { linkedMapOf() }
    members[conn] = member
    val presence = if (isPresence) {
      val known = members.values.filterNotNull().associateBy { it.userId }
      mapOf("presence" to mapOf("ids" to known.keys.toList(), "hash" to known.mapValues { it.value.userInfo }, "count" to known.size))
    } else {
      emptyMap()
    }
    send(conn, "pusher_internal:subscription_succeeded", json.toJson(presence), channel)
    if (member != null) {
      // Here every new presence connection sends member_added, and every dropped connection sends
      // member_removed, even when the same user id has other connections open. Pusher Channels
      // sends these events only when a user's first connection joins or their last one leaves.
      members.keys.filter { it != conn }.forEach {
        send(it, "pusher_internal:member_added", json.toJson(mapOf("user_id" to member.userId, "user_info" to member.userInfo)), channel)
      }
    }
  }

  private fun removed(channel: String, member: Member?) {
    member ?: return
    channels[channel]?.keys?.forEach {
      send(it, "pusher_internal:member_removed", json.toJson(mapOf("user_id" to member.userId)), channel)
    }
  }

  /** Only members of a private or presence channel may send client events; the sender does not get its own. */
  private fun clientEvent(conn: WebSocket, channel: String?, event: String, data: Any?) {
    val members = channel?.let { channels[it] } ?: return
    if (!members.containsKey(conn) || !(channel.startsWith("private-") || channel.startsWith("presence-"))) return
    val text = data as? String ?: json.toJson(data)
    sent += Triple(channel, event, text)
    val userId = members[conn]?.userId
    members.keys.filter { it != conn }.forEach { send(it, event, text, channel, userId) }
  }

  private fun send(conn: WebSocket, event: String, data: String, channel: String?, userId: String? = null) {
    val frame = linkedMapOf<String, Any>("event" to event, "data" to data)
    channel?.let { frame["channel"] = it }
    userId?.let { frame["user_id"] = it }
    if (conn.isOpen) conn.send(json.toJson(frame))
  }
}
