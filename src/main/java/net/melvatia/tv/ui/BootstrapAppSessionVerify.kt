/*
 * Suspends on the repository's session check and returns that result unchanged, adding nothing.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.SessionVerifyResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun bootstrapAppSessionVerify(repository: StreamProxyRepository): SessionVerifyResult =
  repository.verifySession()
