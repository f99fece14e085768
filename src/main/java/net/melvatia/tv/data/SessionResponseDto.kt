package net.melvatia.tv.data

import kotlinx.serialization.Serializable

/**
 * Resposta de sessao do site.
 */
@Serializable
data class SessionResponseDto(
    val valid: Boolean = false,
    val user: SessionUserDto? = null,
)
