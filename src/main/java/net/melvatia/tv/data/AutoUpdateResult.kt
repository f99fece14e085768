package net.melvatia.tv.data

/** Outcome of one self-update attempt (AppUpdateHelper.downloadAndInstall). */
sealed class AutoUpdateResult {
    data object AlreadyLatest : AutoUpdateResult()
    data object InProgress : AutoUpdateResult()
    data object NeedInstallPermission : AutoUpdateResult()
    data object InstallStarted : AutoUpdateResult()
    data class Failed(val message: String) : AutoUpdateResult()
}
