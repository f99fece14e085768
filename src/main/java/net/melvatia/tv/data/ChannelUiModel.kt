/*
 * Pairs a channel with the category key and label it appears under.
 */
package net.melvatia.tv.data

data class ChannelUiModel(
    val dto: ChannelDto,
    val categoryKey: String,
    val categoryLabel: String,
)
