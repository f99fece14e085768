/*
 * Suspends on the repository's access probe and hands back its result unchanged.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.AccessProbeResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun bootstrapAppAccessProbe(repository: StreamProxyRepository): AccessProbeResult =
  repository.probeAccess()
