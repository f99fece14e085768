/*
 * Serializable category with id, name and channels; channels default to an empty list when missing
 * from the input.
 */
package net.melvatia.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: Long,
    val name: String,
    val channels: List<ChannelDto> = emptyList(),
)
