/*
 * Suspends on the repository's session verification, the same call the bootstrap session check
 * makes.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.SessionVerifyResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun performClientLoginSession(repository: StreamProxyRepository): SessionVerifyResult =
  repository.verifySession()
