/*
 * Suspends on the repository's channel load and returns its result unchanged.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.ChannelLoadResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun loadChannelsResult(repository: StreamProxyRepository): ChannelLoadResult =
  repository.loadChannels()
