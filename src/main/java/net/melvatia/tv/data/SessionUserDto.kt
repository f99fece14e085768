package net.melvatia.tv.data

import kotlinx.serialization.Serializable

/**
 * Utilizador incluido na resposta de sessao do site.
 */
@Serializable
data class SessionUserDto(
    val id: Int = 0,
    val name: String = "",
    val username: String = "",
)
