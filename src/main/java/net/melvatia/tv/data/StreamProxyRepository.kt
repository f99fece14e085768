/*
 * Wraps a JSON HTTP API rooted at apiBaseUrl with blocking OkHttp calls for access probing, login,
 * logout, session checks and channel loading. Each HTTP status or exception becomes a result value
 * the caller branches on, so these methods report failures rather than throwing them. The bearer
 * token is mutable state: login returns a token without storing it, and logout and verifySession
 * send nothing until the caller passes that token to setBearerToken. After loadChannels succeeds,
 * flattenChannels, buildCategoryChips and resolveInitialChannel turn the decoded payload into
 * list, chip and starting-channel models.
 */
package net.melvatia.tv.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Only setBearerToken changes bearerToken, and a blank value means there is no session; json
 * ignores unknown keys, so extra fields from the server do not fail decoding.
 */
class StreamProxyRepository(
    private val apiBaseUrl: String,
    private var bearerToken: String = "",
    private val clientId: String = "",
    private val httpClient: OkHttpClient = defaultHttpClient(),
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    fun setBearerToken(token: String) {
        // Trimming turns a whitespace-only token into a blank one, which logout, verifySession and
        // loadChannels all treat as no token.
        bearerToken = token.trim()
    }

    fun isConfigValid(): Boolean {
        // The only checks are a non-blank base that starts with "http", which also admits "https".
        // Paths are appended with a leading slash, so a base ending in "/" yields a double slash.
        return apiBaseUrl.isNotBlank() && apiBaseUrl.startsWith("http")
    }

    // Sends no Authorization header, so the result describes this client without a session;
    // executeAccess does the status mapping.
    fun probeAccess(): AccessProbeResult {
        if (!isConfigValid()) {
            return AccessProbeResult.ConfigMissing
        }
        val builder = Request.Builder()
            .url("$apiBaseUrl/client/api/access")
            .get()
            .header("Accept", "application/json")
        applyClientHeaders(builder)
        val request = builder.build()

        return executeAccess(request)
    }

    fun login(username: String, password: String): LoginResult {
        if (!isConfigValid()) {
            return LoginResult.ConfigMissing
        }
        // The body is built by string interpolation with escapeJson applied, so a username a"b is
        // sent as "a\"b".
        val payload = "{\"username\":\"${escapeJson(username)}\",\"password\":\"${escapeJson(password)}\"}"
        val body = payload.toRequestBody("application/json".toMediaType())
        val builder = Request.Builder()
            .url("$apiBaseUrl/client/api/login")
            .post(body)
            .header("Accept", "application/json")
        applyClientHeaders(builder)
        val request = builder.build()

        return try {
            // use closes the response on every branch. A 2xx response whose token is blank is
            // reported as Error, not Success.
            httpClient.newCall(request).execute().use { response ->
                when (response.code) {
                    in 200..299 -> {
                        val bodyText = response.body?.string().orEmpty()
                        // Decoding throws on an empty or malformed body; the generic Exception
                        // catch below turns that into NetworkError carrying the parser's message.
                        val dto = json.decodeFromString(LoginResponseDto.serializer(), bodyText)
                        if (dto.token.isBlank()) {
                            LoginResult.Error("Missing token in response.")
                        } else {
                            LoginResult.Success(dto.token)
                        }
                    }
                    401 -> LoginResult.InvalidCredentials
                    403 -> LoginResult.Denied
                    else -> LoginResult.HttpError(response.code)
                }
            }
        } catch (e: IOException) {
            // IOException is caught first so connection and timeout failures keep their own
            // fallback text.
            LoginResult.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            LoginResult.NetworkError(e.message ?: "Unexpected error")
        }
    }

    fun logout(): LogoutResult {
        // With no valid config or no token, Success is returned without any network call.
        if (!isConfigValid() || bearerToken.isBlank()) {
            return LogoutResult.Success
        }
        val builder = Request.Builder()
            .url("$apiBaseUrl/client/api/logout")
            .post("".toRequestBody("application/json".toMediaType()))
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $bearerToken")
        applyClientHeaders(builder)
        val request = builder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (response.code in 200..299) {
                    LogoutResult.Success
                } else {
                    LogoutResult.HttpError(response.code)
                }
            }
        } catch (e: IOException) {
            LogoutResult.NetworkError(e.message ?: "Network error")
        }
    }

    fun verifySession(): SessionVerifyResult {
        // A token is required here, unlike loadChannels; without one NoToken is returned and no
        // request is made.
        if (!isConfigValid() || bearerToken.isBlank()) {
            return SessionVerifyResult.NoToken
        }
        val builder = Request.Builder()
            .url("$apiBaseUrl/client/api/me")
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $bearerToken")
        applyClientHeaders(builder)
        val request = builder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                when (response.code) {
                    in 200..299 -> {
                        val bodyText = response.body?.string().orEmpty()
                        val dto = json.decodeFromString(SessionResponseDto.serializer(), bodyText)
                        // A 2xx answer with valid set to false is Invalid, the same as 401 and
                        // 403. A valid session with no user yields Valid with an empty username.
                        if (dto.valid) {
                            SessionVerifyResult.Valid(dto.user?.username.orEmpty())
                        } else {
                            SessionVerifyResult.Invalid
                        }
                    }
                    401, 403 -> SessionVerifyResult.Invalid
                    else -> SessionVerifyResult.HttpError(response.code)
                }
            }
        } catch (e: IOException) {
            SessionVerifyResult.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            SessionVerifyResult.NetworkError(e.message ?: "Unexpected error")
        }
    }

    fun loadChannels(): ChannelLoadResult {
        if (!isConfigValid()) {
            return ChannelLoadResult.ConfigMissing
        }
        val builder = Request.Builder()
            .url("$apiBaseUrl/client/api/channels")
            .get()
            .header("Accept", "application/json")
        applyClientHeaders(builder)
        // The token is attached only when set, so the same call works both before and after login.
        if (bearerToken.isNotBlank()) {
            builder.header("Authorization", "Bearer $bearerToken")
        }
        val request = builder.build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                when {
                    // 403 and 401 are tested before the general non-2xx branch so they map to
                    // IpBlocked and LoginRequired instead of HttpError.
                    response.code == 403 -> ChannelLoadResult.IpBlocked
                    response.code == 401 -> ChannelLoadResult.LoginRequired
                    response.code !in 200..299 -> ChannelLoadResult.HttpError(response.code)
                    else -> {
                        val bodyText = response.body?.string().orEmpty()
                        if (bodyText.isBlank()) {
                            // This return sits inside the inline use lambda, so it exits
                            // loadChannels directly while use still closes the response.
                            return ChannelLoadResult.NetworkError("Empty response body")
                        }
                        // Decode errors are caught here so they carry the "Bad channels JSON"
                        // prefix instead of the generic message from the outer catch.
                        val payload = try {
                            json.decodeFromString(ChannelsResponseDto.serializer(), bodyText)
                        } catch (e: Exception) {
                            return ChannelLoadResult.NetworkError("Bad channels JSON: ${e.message}")
                        }
                        val channels = flattenChannels(payload)
                        // Empty means the payload decoded but produced no channels in either of
                        // the shapes flattenChannels reads.
                        if (channels.isEmpty()) {
                            ChannelLoadResult.Empty
                        } else {
                            ChannelLoadResult.Success(payload, channels)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            ChannelLoadResult.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            ChannelLoadResult.NetworkError(e.message ?: "Unexpected error")
        }
    }

    private fun executeAccess(request: Request): AccessProbeResult {
        return try {
            httpClient.newCall(request).execute().use { response ->
                val bodyText = response.body?.string().orEmpty()
                when (response.code) {
                    in 200..299 -> {
                        val dto = if (bodyText.isNotBlank()) {
                            json.decodeFromString(AccessResponseDto.serializer(), bodyText)
                        } else {
                            // An empty 2xx body is treated as open access.
                            AccessResponseDto(mode = "open")
                        }
                        val apk = ApkUpdateInfo.fromDto(dto.apk)
                        // Mode strings map as follows: "open" to Open, "login_required" to
                        // LoginRequired, and anything else, including a misspelling, to Denied.
                        when (dto.mode) {
                            "open" -> AccessProbeResult.Open(apk)
                            "login_required" -> AccessProbeResult.LoginRequired(apk)
                            else -> AccessProbeResult.Denied
                        }
                    }
                    403 -> {
                        val mode = parseMode(bodyText) ?: "deny"
                        if (mode == "deny") {
                            AccessProbeResult.Denied
                        } else {
                            AccessProbeResult.Denied
                        }
                    }
                    // The body is not decoded on 401, so LoginRequired is built without update
                    // info.
                    401 -> AccessProbeResult.LoginRequired()
                    else -> AccessProbeResult.HttpError(response.code)
                }
            }
        } catch (e: IOException) {
            AccessProbeResult.NetworkError(e.message ?: "Network error")
        } catch (e: Exception) {
            AccessProbeResult.NetworkError(e.message ?: "Unexpected error")
        }
    }

    // Returns null instead of throwing when the body is not a decodable AccessResponseDto.
    private fun parseMode(body: String): String? {
        return try {
            json.decodeFromString(AccessResponseDto.serializer(), body).mode
        } catch (_: Exception) {
            null
        }
    }

    // Two payload shapes are supported. A non-empty flat channels list is used alone, and
    // categories and uncategorised are then ignored. Otherwise channels come from the nested
    // categories and then from uncategorised.
    fun flattenChannels(payload: ChannelsResponseDto): List<ChannelUiModel> {
        if (payload.channels.isNotEmpty()) {
            return payload.channels
                .sortedBy { it.sortOrder }
                .map { dto ->
                    val key = dto.categoryKey()
                    // The label falls back from the trimmed categoryName to the raw category and
                    // then to "Other". For example, categoryName "  " with category "News" gives
                    // "News", and both null gives "Other".
                    val label = dto.categoryName?.trim().orEmpty().ifEmpty {
                        dto.category ?: "Other"
                    }
                    ChannelUiModel(
                        dto = dto,
                        categoryKey = key,
                        categoryLabel = label,
                    )
                }
        }
        // In the nested shape each key is the category id as text, and uncategorised channels get
        // "other", matching the chip ids from buildCategoryChips.
        val out = mutableListOf<ChannelUiModel>()
        for (category in payload.categories) {
            for (channel in category.channels) {
                out.add(
                    ChannelUiModel(
                        dto = channel,
                        categoryKey = category.id.toString(),
                        categoryLabel = category.name,
                    ),
                )
            }
        }
        for (channel in payload.uncategorised) {
            out.add(
                ChannelUiModel(
                    dto = channel,
                    categoryKey = "other",
                    categoryLabel = "Other",
                ),
            )
        }
        // sortedBy is stable, so channels with equal sortOrder keep their category order, with
        // uncategorised channels last among them.
        return out.sortedBy { it.dto.sortOrder }
    }

    // Chips come only from categories and uncategorised, never from the flat channels list. "all"
    // is always first, followed by categories in payload order, with "other" appended only when
    // uncategorised is non-empty.
    fun buildCategoryChips(payload: ChannelsResponseDto): List<CategoryChipUiModel> {
        val chips = mutableListOf(CategoryChipUiModel(id = "all", label = "All"))
        for (category in payload.categories) {
            chips.add(
                CategoryChipUiModel(
                    id = category.id.toString(),
                    label = category.name,
                ),
            )
        }
        if (payload.uncategorised.isNotEmpty()) {
            chips.add(CategoryChipUiModel(id = "other", label = "Other"))
        }
        return chips
    }

    fun resolveInitialChannel(
        flat: List<ChannelUiModel>,
        defaultChannelId: Int?,
    ): ChannelUiModel? {
        // A default id missing from the list falls back to the first channel. For example, default
        // 7 with ids 3 and 5 returns channel 3. An empty list returns null.
        if (defaultChannelId != null) {
            val match = flat.firstOrNull { it.dto.id == defaultChannelId }
            if (match != null) {
                return match
            }
        }
        return flat.firstOrNull()
    }

    private fun escapeJson(value: String): String {
        // Backslashes are escaped first. If quotes went first, the backslash added before each
        // quote would then be doubled again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    private fun applyClientHeaders(builder: Request.Builder) {
        // header replaces any earlier value, and a blank clientId adds no header.
        if (clientId.isNotBlank()) {
            builder.header("X-Client-Id", clientId)
        }
    }

    companion object {
        /**
         * This client is used only when the constructor is not given one.
         */
        private fun defaultHttpClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }
}
