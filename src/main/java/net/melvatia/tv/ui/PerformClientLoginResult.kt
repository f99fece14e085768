/*
 * Passes username and password to the repository login, returning its result unchanged.
 */
package net.melvatia.tv.ui

import net.melvatia.tv.data.LoginResult
import net.melvatia.tv.data.StreamProxyRepository

internal suspend fun performClientLoginResult(
  repository: StreamProxyRepository,
  username: String,
  password: String,
): LoginResult = repository.login(username, password)
