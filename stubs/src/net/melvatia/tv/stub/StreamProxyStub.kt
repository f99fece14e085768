// Stand-in for the app's stream proxy server, which can't be had here. It serves only what the
// app calls (access, login, session, logout, channels, signed HLS streams, the admin sign-in page,
// the update APK and logos), computed from stubs/data.json and its own state. Run it alone with
// the README's command, or start it in-process from a test.
package net.melvatia.tv.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

@Serializable
data class StubUser(val id: Int, val name: String, val username: String, val password: String)

@Serializable
data class StubCategory(val id: Long, val name: String, val channels: List<JsonObject>)

@Serializable
data class StubApk(val version: String, @SerialName("version_code") val versionCode: Int, val file: String)

@Serializable
data class StubData(
    val mode: String,
    val users: List<StubUser>,
    @SerialName("default_channel_id") val defaultChannelId: Int? = null,
    val categories: List<StubCategory> = emptyList(),
    val uncategorised: List<JsonObject> = emptyList(),
    val apk: StubApk? = null,
    @SerialName("signed_url_ttl_seconds") val signedUrlTtlSeconds: Long,
)

/** One request as the stand-in saw it. */
data class StubRequest(val method: String, val path: String, val clientId: String?, val authorization: String?)

class StreamProxyStub(private val data: StubData, private val dir: File = File("stubs")) {
    private val server = HttpServer.create()
    private val tokens = ConcurrentHashMap<String, StubUser>()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val segments = dir.resolve("files").listFiles { f -> f.name.endsWith(".ts") }!!.sortedBy { it.name }
    val requests: MutableList<StubRequest> = Collections.synchronizedList(mutableListOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(port: Int = 0): StreamProxyStub {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                val request = StubRequest(
                    exchange.requestMethod,
                    exchange.requestURI.path,
                    exchange.requestHeaders.getFirst("X-Client-Id"),
                    exchange.requestHeaders.getFirst("Authorization"),
                )
                requests.add(request)
                println("stub: ${request.method} ${request.path} X-Client-Id=${request.clientId}")
                route(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val post = exchange.requestMethod == "POST"
        when {
            path == "/client/api/access" -> access(exchange)
            path == "/client/api/login" && post -> login(exchange)
            path == "/client/api/me" -> me(exchange)
            path == "/client/api/logout" && post -> {
                bearer(exchange)?.let { tokens.remove(it) }
                json(exchange, 200, JsonObject(emptyMap()))
            }
            path == "/client/api/channels" -> channels(exchange)
            path.startsWith("/stream/") -> stream(exchange, path.removePrefix("/stream/").split("/"))
            path == "/admin/login" -> send(exchange, 200, "text/html", ADMIN_PAGE.toByteArray())
            path.startsWith("/files/") -> file(exchange, path.removePrefix("/files/"))
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun access(exchange: HttpExchange) {
        if (data.mode == "deny") return json(exchange, 403, buildJsonObject { put("mode", "deny") })
        json(exchange, 200, buildJsonObject {
            put("mode", data.mode)
            put("client_ip", exchange.remoteAddress.address.hostAddress)
            data.apk?.let { apk ->
                putJsonObject("apk") {
                    put("url", "${origin(exchange)}/files/${apk.file}")
                    put("version", apk.version)
                    put("version_code", apk.versionCode)
                }
            }
        })
    }

    private fun login(exchange: HttpExchange) {
        if (data.mode == "deny") return json(exchange, 403, buildJsonObject { put("mode", "deny") })
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) as JsonObject
        val user = data.users.firstOrNull {
            it.username == body["username"]?.jsonPrimitive?.content &&
                it.password == body["password"]?.jsonPrimitive?.content
        } ?: return json(exchange, 401, buildJsonObject { put("error", "invalid credentials") })
        val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user
        json(exchange, 200, buildJsonObject { put("token", token) })
    }

    private fun me(exchange: HttpExchange) {
        val user = bearer(exchange)?.let { tokens[it] }
            ?: return json(exchange, 401, buildJsonObject { put("valid", false) })
        json(exchange, 200, buildJsonObject {
            put("valid", true)
            putJsonObject("user") {
                put("id", user.id)
                put("name", user.name)
                put("username", user.username)
            }
        })
    }

    private fun channels(exchange: HttpExchange) {
        if (data.mode == "deny") return json(exchange, 403, buildJsonObject { put("mode", "deny") })
        if (data.mode == "login_required" && bearer(exchange)?.let { tokens[it] } == null) {
            return json(exchange, 401, buildJsonObject { put("error", "login required") })
        }
        val origin = origin(exchange)
        val expires = System.currentTimeMillis() / 1000 + data.signedUrlTtlSeconds
        fun channel(source: JsonObject) = JsonObject(
            source + mapOf(
                "m3u8_url" to JsonPrimitive(signedUrl(origin, source.getValue("id").jsonPrimitive.content, expires)),
            ) + (source["logo_url"]?.let { mapOf("logo_url" to JsonPrimitive("$origin/files/${it.jsonPrimitive.content}")) } ?: emptyMap()),
        )
        json(exchange, 200, buildJsonObject {
            data.defaultChannelId?.let { put("default_channel_id", it) }
            putJsonArray("categories") {
                for (category in data.categories) {
                    add(buildJsonObject {
                        put("id", category.id)
                        put("name", category.name)
                        putJsonArray("channels") { category.channels.forEach { add(channel(it)) } }
                    })
                }
            }
            putJsonArray("uncategorised") { data.uncategorised.forEach { add(channel(it)) } }
        })
    }

    private fun stream(exchange: HttpExchange, parts: List<String>) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val id = parts[0]
        val expires = query["expires"]?.toLongOrNull() ?: 0
        val sig = sign(id, expires)
        if (expires < System.currentTimeMillis() / 1000 || query["sig"] != sig) {
            return send(exchange, 403, "text/plain", "forbidden".toByteArray())
        }
        val signature = "expires=$expires&sig=$sig"
        if (parts.getOrNull(1) == "index.m3u8") {
            return send(exchange, 200, "application/vnd.apple.mpegurl", livePlaylist(signature).toByteArray())
        }
        val index = parts.getOrNull(1)?.removeSuffix(".ts")?.toLongOrNull()
            ?: return send(exchange, 404, "text/plain", "not found".toByteArray())
        send(exchange, 200, "video/mp2t", segments[(index % segments.size).toInt()].readBytes())
    }

    /**
     * A live window of three segments that moves on with the clock. Segment k plays file
     * k mod n; each wrap back to the first file is marked as a discontinuity.
     */
    private fun livePlaylist(signature: String): String {
        val first = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS
        val n = segments.size
        val discontinuities = if (first > 0) (first - 1) / n else 0
        return buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n")
            append("#EXT-X-MEDIA-SEQUENCE:$first\n#EXT-X-DISCONTINUITY-SEQUENCE:$discontinuities\n")
            for (k in first until first + 3) {
                if (k > 0 && k % n == 0L) append("#EXT-X-DISCONTINUITY\n")
                append("#EXTINF:$SEGMENT_SECONDS.000,\n$k.ts?$signature\n")
            }
        }
    }

    private fun signedUrl(origin: String, id: String, expires: Long) =
        "$origin/stream/$id/index.m3u8?expires=$expires&sig=${sign(id, expires)}"

    private fun sign(id: String, expires: Long): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return mac.doFinal("$id:$expires".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun file(exchange: HttpExchange, name: String) {
        val file = dir.resolve("files").resolve(name)
        if (name.contains("/") || !file.isFile) return send(exchange, 404, "text/plain", "not found".toByteArray())
        val type = when (file.extension) {
            "png" -> "image/png"
            "svg" -> "image/svg+xml"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        send(exchange, 200, type, file.readBytes())
    }

    private fun bearer(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    /** Absolute URLs handed out point back at the address the client used. */
    private fun origin(exchange: HttpExchange) = "http://" + exchange.requestHeaders.getFirst("Host")

    private fun json(exchange: HttpExchange, status: Int, body: JsonObject) =
        send(exchange, status, "application/json", body.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private const val SEGMENT_SECONDS = 2L
        private const val ADMIN_PAGE = "<!DOCTYPE html><html><head><title>Admin sign-in</title></head><body>" +
            "<h1>Admin sign-in</h1><form method=\"post\" action=\"/admin/login\">" +
            "<input name=\"username\"><input name=\"password\" type=\"password\">" +
            "<button type=\"submit\">Sign in</button></form></body></html>"

        fun load(file: File = File("stubs/data.json")): StubData =
            Json.decodeFromString(StubData.serializer(), file.readText())
    }
}

/** Starts the stand-in on 127.0.0.1 at the given port (default 8080) until the process ends. */
fun main(args: Array<String>) {
    val stub = StreamProxyStub(StreamProxyStub.load()).start(args.firstOrNull()?.toInt() ?: 8080)
    println("stream proxy stand-in at ${stub.baseUrl}")
}
