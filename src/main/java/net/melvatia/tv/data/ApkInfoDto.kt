/*
 * Serializable update record whose missing fields default to blank or zero; JSON version_code
 * fills versionCode.
 */
package net.melvatia.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApkInfoDto(
    val url: String = "",
    val version: String = "",
    @SerialName("version_code") val versionCode: Int = 0
)
