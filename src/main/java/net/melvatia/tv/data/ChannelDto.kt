/*
 * Holds one channel decoded from JSON by kotlinx.serialization, with snake_case keys mapped to
 * properties and every field except id and name optional. Two helpers derive a display label and a
 * category grouping key from those fields.
 */
package net.melvatia.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelDto(
    val id: Int,
    val name: String,
    val title: String? = null,
    @SerialName("logo_url") val logoUrl: String? = null,
    @SerialName("m3u8_url") val m3u8Url: String? = null,
    @SerialName("has_ads") val hasAds: Boolean = false,
    @SerialName("ad_skip_enabled") val adSkipEnabled: Boolean = false,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("category_id") val categoryId: Long? = null,
    @SerialName("category_name") val categoryName: String? = null,
    val category: String? = null,
    val slug: String? = null,
) {
    fun displayName(): String {
        // A blank title becomes "" so the name is tried next. For example, title "  " with name "
        // News " gives "News".
        val t = title?.trim().takeUnless { it.isNullOrEmpty() } ?: ""
        val n = name.trim()
        return when {
            t.isNotEmpty() -> t
            n.isNotEmpty() -> n
            else -> "Channel"
        }
    }

    // Grouping key: the category id if set, otherwise a hash of the category name, or "other".
    fun categoryKey(): String {
        if (categoryId != null) return categoryId.toString()
        // The category is used only when categoryName is blank after trimming. Equal trimmed names
        // hash to the same key, so those channels share a group.
        val name = (categoryName?.trim().orEmpty()).ifEmpty { (category?.trim().orEmpty()) }
        return if (name.isNotEmpty()) name.hashCode().toString() else "other"
    }

}
