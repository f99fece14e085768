/*
 * Server access response, where a missing mode defaults to deny and missing fields to null.
 */
package net.melvatia.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessResponseDto(
    val mode: String = "deny",
    @SerialName("client_ip") val clientIp: String? = null,
    val apk: ApkInfoDto? = null,
)
