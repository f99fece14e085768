/*
 * Refreshes by reloading channels through the repository, the same call channel loading uses.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.ChannelLoadResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun refreshSignedPlaybackResult(repository: StreamProxyRepository): ChannelLoadResult =
  repository.loadChannels()
