/*
 * Serves HTTP on MockWebServer under one lock. oauth/token takes an email and password or an
 * unused refresh token and returns a JWT signed with HMAC-SHA256 under a random key per instance,
 * plus a single-use refresh token. Routes under api/v1 need that token as a Bearer header. GET
 * /cable upgrades to a socket whose subscribe and message commands store chat messages and send
 * them to every socket subscribed to the thread. Errors come back as JSON with a message and code.
 */
package backend

/** Stand-in for the app's backend (REST API and Action Cable chat socket), which cannot be had here; runs on okhttp's MockWebServer on localhost. */

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Keeps users, threads, messages and tokens in memory; answers are computed from the requests. */
class BackendServer(val pingIntervalMs: Long = 1000) {
    private class User(
        val id: String, val email: String, val password: String,
        val name: String, val lastName: String, val avatar: String, val roomsRole: String
    )

    private class ChatThread(val id: String, val classId: String, val name: String, val participantIds: List<String>)

    private val lock = Any()
    private val server = MockWebServer()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var started = false
    private val users = LinkedHashMap<String, User>()
    private val subscriptions = HashMap<Int, MutableList<Pair<String, Boolean>>>()
    private val threads = mutableListOf<ChatThread>()
    private val files = HashMap<String, ByteArray>()
    private val refreshTokens = HashMap<String, String>() // unused refresh token -> user id
    private val deviceTokens = LinkedHashMap<String, MutableList<String>>()
    private val resets = mutableListOf<String>()
    private val threadMessages = LinkedHashMap<String, MutableList<JsonObject>>()
    private val subscribers = HashMap<String, MutableSet<WebSocket>>()
    private val sockets = mutableSetOf<Cable>()

    /** When true the socket sends no pings. */
    @Volatile var silent: Boolean = false

    val devices: Map<String, List<String>> get() = synchronized(lock) { deviceTokens.mapValues { it.value.toList() } }
    val passwordResets: List<String> get() = synchronized(lock) { resets.toList() }
    val messages: Map<String, List<JsonObject>> get() = synchronized(lock) { threadMessages.mapValues { it.value.toList() } }
    /** Threads with a subscribed socket. */
    val subscribed: Set<String> get() = synchronized(lock) { subscribers.filterValues { it.isNotEmpty() }.keys.toSet() }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    /** Starts the server (once) and returns its base url, ending in "/". */
    fun start(): String = synchronized(lock) {
        if (!started) { server.start(); started = true }
        server.url("/").toString()
    }

    fun shutdown() {
        synchronized(lock) { sockets.forEach { it.stop() }; sockets.clear(); subscribers.clear() }
        server.shutdown()
    }

    fun addUser(id: String, email: String, password: String, name: String, lastName: String, avatar: String = "", roomsRole: String = "member") =
        synchronized(lock) { users[id] = User(id, email, password, name, lastName, avatar, roomsRole) }

    fun addSubscription(clientId: Int, name: String, mobileEnabled: Boolean) =
        synchronized(lock) { subscriptions.getOrPut(clientId) { mutableListOf() } += name to mobileEnabled }

    fun addThread(id: String, classId: String, name: String, participantIds: List<String>) =
        synchronized(lock) { threads += ChatThread(id, classId, name, participantIds.toList()) }

    /** Serves [bytes] under files/[name]; returns the file's full url. */
    fun addFile(name: String, bytes: ByteArray): String {
        start()
        synchronized(lock) { files[name] = bytes.copyOf() }
        return server.url("/").newBuilder().addPathSegment("files").addPathSegment(name).build().toString()
    }

    private fun handle(r: RecordedRequest): MockResponse = try {
        synchronized(lock) { route(r) }
    } catch (e: Exception) {
        err(400, "Bad request: ${e.message}")
    }

    private fun route(r: RecordedRequest): MockResponse {
        val s = r.requestUrl?.pathSegments ?: return err(404, "Not found")
        val m = r.method.orEmpty()
        return when {
            m == "POST" && s == listOf("oauth", "token") -> token(body(r))
            m == "POST" && s == listOf("users", "password") -> passwordReset(r)
            m == "GET" && s == listOf("cable") -> MockResponse().withWebSocketUpgrade(Cable())
            m == "GET" && s.size == 2 && s[0] == "files" ->
                files[s[1]]?.let { MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(it)) }
                    ?: err(404, "Unknown file")
            s.size >= 4 && s[0] == "api" && s[1] == "v1" -> api(m, s.drop(2), r)
            else -> err(404, "Not found")
        }
    }

    private fun token(b: JsonObject): MockResponse {
        val userId = if (b.has("refreshToken") && !b.has("username")) {
            refreshTokens.remove(b.str("refreshToken")) ?: return err(401, "Invalid refresh token")
        } else {
            val email = b.str("username").orEmpty()
            val password = b.str("password").orEmpty()
            users.values.firstOrNull { email.isNotEmpty() && password.isNotEmpty() && it.email == email && it.password == password }?.id
                ?: return err(401, "Invalid email or password")
        }
        val user = users[userId] ?: return err(401, "Invalid refresh token")
        val refresh = UUID.randomUUID().toString().also { refreshTokens[it] = userId }
        return json(200, obj("accessToken" to jwt(user), "refreshToken" to refresh))
    }

    private fun passwordReset(r: RecordedRequest): MockResponse {
        val email = formField(r, "email")?.trim()
        return when {
            email.isNullOrEmpty() -> err(422, "Email is required")
            users.values.none { it.email == email } -> err(404, "Unknown email")
            else -> { resets += email; json(200, JsonObject()) }
        }
    }

    private fun api(m: String, s: List<String>, r: RecordedRequest): MockResponse = when {
        m == "POST" && s.size == 3 && s[0] == "users" && s[2] == "record_device" -> auth(r) { u ->
            val t = body(r).str("token")
            when {
                u.id != s[1] -> err(403, "Forbidden")
                t.isNullOrEmpty() -> err(422, "Token is required")
                else -> {
                    deviceTokens.getOrPut(u.id) { mutableListOf() }.let { if (t !in it) it += t }
                    json(200, JsonObject())
                }
            }
        }
        m == "GET" && s.size == 3 && s[0] == "clients" && s[2] == "subscriptions" -> auth(r) {
            val id = s[1].toIntOrNull()
            val subs = id?.let { subscriptions[it] } ?: return@auth err(404, "Unknown client")
            val list = JsonArray().apply { subs.forEach { (n, mob) -> add(obj("name" to n, "mobileEnabled" to mob)) } }
            json(200, obj("type" to "client", "id" to id, "subscriptions" to list))
        }
        m == "POST" && s == listOf("chat_threads", "find") -> auth(r) {
            val b = body(r)
            val ids = b.get("participantsIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
            if (ids.isEmpty()) return@auth err(422, "Participants are required")
            val classId = b.str("classId")
            threads.firstOrNull { it.classId == classId && it.participantIds.containsAll(ids) }
                ?.let { json(200, threadJson(it)) } ?: err(404, "Thread not found")
        }
        m == "GET" && s.size == 3 && s[0] == "chat_threads" && s[2] == "messages" -> auth(r) {
            val t = threads.firstOrNull { it.id == s[1] } ?: return@auth err(404, "Thread not found")
            val msgs = JsonArray().apply { threadMessages[t.id]?.forEach { add(it.deepCopy()) } }
            json(200, obj("messages" to msgs, "participants" to participants(t)))
        }
        else -> err(404, "Not found")
    }

    private inline fun auth(r: RecordedRequest, f: (User) -> MockResponse): MockResponse =
        userOf(r)?.let(f) ?: err(401, "Missing or invalid token")

    private fun userOf(r: RecordedRequest): User? =
        r.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.let { userOfToken(it.removePrefix("Bearer ").trim()) }

    private fun userOfToken(token: String?): User? {
        val p = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        if (!MessageDigest.isEqual(sign("${p[0]}.${p[1]}").toByteArray(), p[2].toByteArray())) return null
        val id = runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(p[1]))).asJsonObject.str("id") }.getOrNull()
        return users[id]
    }

    private fun jwt(u: User): String {
        val payload = obj("id" to u.id, "email" to u.email, "avatar" to u.avatar, "roles" to obj("roomsRole" to u.roomsRole))
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        return head + "." + sign(head)
    }

    private fun sign(s: String): String =
        b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(s.toByteArray()))

    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    private fun person(u: User) = obj("id" to u.id, "name" to u.name, "lastName" to u.lastName)

    private fun participants(t: ChatThread) = JsonArray().apply { t.participantIds.mapNotNull { users[it] }.forEach { add(person(it)) } }

    private fun threadJson(t: ChatThread) =
        obj("id" to t.id, "classId" to t.classId, "name" to t.name, "participants" to participants(t))

    /** Value of the multipart/form-data part [name], or null. */
    private fun formField(r: RecordedRequest, name: String): String? {
        val boundary = r.getHeader("Content-Type")?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"', ' ')
        if (boundary.isNullOrEmpty()) return null
        val nameRe = Regex("""\bname="([^"]*)"""")
        return r.body.readUtf8().split("--$boundary").firstOrNull { part ->
            part.contains("\r\n\r\n") && nameRe.find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) == name
        }?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")
    }

    /** One Action Cable connection. */
    private inner class Cable : WebSocketListener() {
        private var timer: Timer? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(lock) { sockets += this }
            webSocket.send(obj("type" to "welcome").toString())
            // Action Cable pings every 3 s with a time in whole seconds. This one pings every
            // pingIntervalMs with milliseconds, or never when the interval is 0, and skips pings
            // while silent is set.
            if (pingIntervalMs > 0) timer = Timer("cable-ping", true).apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        if (!silent) webSocket.send(obj("type" to "ping", "message" to System.currentTimeMillis()).toString())
                    }
                }, pingIntervalMs, pingIntervalMs)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(lock) { runCatching { command(webSocket, JsonParser.parseString(text).asJsonObject) } }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null); end(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = end(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = end(webSocket)

        fun stop() { timer?.cancel() }

        private fun end(ws: WebSocket) {
            stop()
            synchronized(lock) { sockets -= this; subscribers.values.forEach { it -= ws } }
        }
    }

    private fun command(ws: WebSocket, f: JsonObject) {
        val ident = f.str("identifier") ?: return
        val id = JsonParser.parseString(ident).asJsonObject
        val threadId = id.str("threadSubscription") ?: return
        val known = id.str("channel") == "ChatThreadChannel" && threads.any { it.id == threadId }
        when (f.str("command")) {
            "subscribe" -> {
                if (known) subscribers.getOrPut(threadId) { mutableSetOf() } += ws
                ws.send(obj("type" to if (known) "confirm_subscription" else "reject_subscription", "identifier" to ident).toString())
            }
            "message" -> {
                if (!known) return
                val raw = f.get("data") ?: return
                val data = (if (raw.isJsonPrimitive) JsonParser.parseString(raw.asString) else raw).asJsonObject
                val user = userOfToken(data.str("token")) ?: return
                val msg = obj(
                    "id" to data.get("id"), "threadId" to threadId, "content" to data.get("content"), "type" to 0,
                    "attachments" to (data.get("attachments") ?: JsonArray()), "author" to person(user)
                )
                threadMessages.getOrPut(threadId) { mutableListOf() } += msg
                val out = obj("identifier" to ident, "message" to msg).toString()
                subscribers[threadId]?.forEach { it.send(out) }
            }
        }
    }

    private fun body(r: RecordedRequest): JsonObject =
        runCatching { JsonParser.parseString(r.body.readUtf8()).asJsonObject }.getOrNull() ?: JsonObject()

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is JsonElement -> add(k, v)
                is String -> addProperty(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                else -> add(k, null)
            }
        }
    }

    private fun json(code: Int, body: JsonElement) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun err(code: Int, message: String) = json(code, obj("message" to message, "code" to code))
}
