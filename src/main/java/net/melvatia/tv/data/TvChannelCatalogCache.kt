/*
 * Persists one channel catalog as a JSON envelope tagged with the trimmed server key, and returns
 * it only when read with that same key. Every write overwrites the one file, so catalogs from
 * different servers replace each other, and clear deletes it.
 */
package net.melvatia.tv.data

import android.content.Context
import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Channel catalog cached for a single server key.
 * Stored in app-private storage.
 */
class TvChannelCatalogCache(
    private val context: Context,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // Wrapper stored on disk; its server key lets read reject a catalog saved for another server.
    @Serializable
    private data class CachedCatalogEnvelope(
        @SerialName("server_key") val serverKey: String,
        @SerialName("cached_at_epoch_ms") val cachedAtEpochMs: Long,
        val payload: ChannelsResponseDto,
    )

    fun read(serverKey: String): ChannelsResponseDto? {
        /**
         * Keys are trimmed on both read and write, so " a " and "a" match, and a blank key never
         * reads or writes.
         */
        val key = serverKey.trim()
        if (key.isEmpty()) return null
        val file = cacheFile()
        if (!file.isFile) return null
        return try {
            val envelope = json.decodeFromString(CachedCatalogEnvelope.serializer(), file.readText())
            if (envelope.serverKey != key) null else envelope.payload
        } catch (_: Exception) {
            null
        }
    }

    fun write(serverKey: String, payload: ChannelsResponseDto) {
        val key = serverKey.trim()
        if (key.isEmpty()) return
        val envelope =
            CachedCatalogEnvelope(
                serverKey = key,
                cachedAtEpochMs = System.currentTimeMillis(),
                payload = payload,
            )
        cacheFile().writeText(json.encodeToString(CachedCatalogEnvelope.serializer(), envelope))
    }

    fun clear() {
        cacheFile().delete()
    }

    private fun cacheFile(): File = File(context.filesDir, CACHE_FILE_NAME)

    companion object {
        private const val CACHE_FILE_NAME = "tv_channel_catalog.json"
    }
}
