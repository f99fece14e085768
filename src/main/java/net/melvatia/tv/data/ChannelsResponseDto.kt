/*
 * Holds the decoded channel listing: channels, categories and uncategorised channels.
 */
package net.melvatia.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so absent JSON keys become null or empty lists.
 */
@Serializable
data class ChannelsResponseDto(
    @SerialName("default_channel_id")
    val defaultChannelId: Int? = null,
    val channels: List<ChannelDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val uncategorised: List<ChannelDto> = emptyList(),
)
