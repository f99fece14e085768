/*
 * Closed set of outcomes for a channel load, so callers can handle every case exhaustively with a
 * when expression.
 */
package net.melvatia.tv.data

sealed class ChannelLoadResult {
    /**
     * Keeps the decoded response alongside its flattened list of channel models.
     */
    data class Success(val payload: ChannelsResponseDto, val flatChannels: List<ChannelUiModel>) : ChannelLoadResult()

    data object ConfigMissing : ChannelLoadResult()

    data object LoginRequired : ChannelLoadResult()

    data class HttpError(val statusCode: Int) : ChannelLoadResult()

    data class NetworkError(val message: String) : ChannelLoadResult()

    data object Empty : ChannelLoadResult()

    data object IpBlocked : ChannelLoadResult()
}
