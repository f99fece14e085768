/*
 * Login reply body for kotlinx.serialization; a missing token field decodes as an empty string.
 */
package net.melvatia.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val token: String = "",
)
