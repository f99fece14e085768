package net.melvatia.tv.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.melvatia.tv.BuildConfig
import net.melvatia.tv.R
import net.melvatia.tv.TvApp
import net.melvatia.tv.data.AccessProbeResult
import net.melvatia.tv.data.ApkUpdateInfo
import net.melvatia.tv.data.AppUpdateHelper
import net.melvatia.tv.data.AutoUpdateResult
import net.melvatia.tv.data.ChannelLoadResult
import net.melvatia.tv.data.ChannelUiModel
import net.melvatia.tv.data.ChannelsResponseDto
import net.melvatia.tv.data.DeviceId
import net.melvatia.tv.data.LoginResult
import net.melvatia.tv.data.SessionVerifyResult
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.data.StreamProxyRepository
import net.melvatia.tv.data.TvChannelCatalogCache
import net.melvatia.tv.databinding.ActivityMainBinding
import net.melvatia.tv.playback.PlaybackService
import net.melvatia.tv.playback.PlaybackServiceHolder
import net.melvatia.tv.playback.PlayerController

/**
 * Main screen — access check, setup, sign-in, channel list and the player.
 */
class MainActivity : AppCompatActivity(), PlayerController.Listener {

    private enum class Form { NONE, SETUP, LOGIN }

    private lateinit var binding: ActivityMainBinding
    private lateinit var authStore: StreamAuthStore
    private lateinit var catalogCache: TvChannelCatalogCache
    private lateinit var clientId: String
    private lateinit var playerController: PlayerController
    private lateinit var repository: StreamProxyRepository
    private lateinit var chipAdapter: CategoryChipAdapter
    private lateinit var channelAdapter: ChannelAdapter

    private var baseUrl = ""
    private var allChannels: List<ChannelUiModel> = emptyList()
    private var selectedCategoryId = "all"
    private var currentChannel: ChannelUiModel? = null
    private var retryAction: (() -> Unit)? = null
    private var muted = false
    private var fullscreen = false
    private var rotation = 0

    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // A new server was saved, or the user signed out: start over from the saved URL.
            if (result.resultCode == RESULT_OK) checkAccess()
        }

    private val exitFullscreen = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = setFullscreen(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = application as TvApp
        authStore = app.streamAuthStore
        catalogCache = app.channelCatalogCache
        clientId = DeviceId.get(this)

        chipAdapter = CategoryChipAdapter { chip -> selectCategory(chip.id) }
        binding.categoryChips.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.categoryChips.adapter = chipAdapter
        channelAdapter = ChannelAdapter { channel, _ -> playChannel(channel) }
        binding.channelList.layoutManager = LinearLayoutManager(this)
        binding.channelList.adapter = channelAdapter

        playerController = PlayerController(this, this)
        binding.playerView.player = playerController.player
        handOverToService(playerController.player)

        binding.searchInput.doAfterTextChanged { showChannels() }
        binding.retryButton.setOnClickListener { retryAction?.invoke() }
        binding.connectButton.setOnClickListener { connect() }
        binding.loginButton.setOnClickListener { signIn() }
        setupControls()
        onBackPressedDispatcher.addCallback(this, exitFullscreen)

        checkAccess()
    }

    override fun onResume() {
        super.onResume()
        // An update that waited for the install permission goes on once the user comes back.
        val pending = authStore.pendingUpdate() ?: return
        if (!pending.isNewerThanInstalled()) {
            authStore.clearPendingUpdate()
        } else if (AppUpdateHelper.canInstallPackages(this)) {
            runAutoUpdate(pending)
        }
    }

    override fun onDestroy() {
        PlaybackServiceHolder.service?.detachPlayer(playerController.player)
        if (PlaybackServiceHolder.pendingPlayer === playerController.player) {
            PlaybackServiceHolder.pendingPlayer = null
        }
        playerController.release()
        super.onDestroy()
    }

    // ── Background playback ──

    private fun handOverToService(player: ExoPlayer) {
        val service = PlaybackServiceHolder.service
        if (service != null) {
            service.attachPlayer(player)
            return
        }
        PlaybackServiceHolder.pendingPlayer = player
        val intent = Intent(this, PlaybackService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformApiCalls.startForegroundService(this, intent)
        } else {
            startService(intent)
        }
    }

    // ── Access, setup and sign-in ──

    private fun checkAccess() {
        val savedUrl = authStore.apiBaseUrl()
        baseUrl = savedUrl.ifBlank { BuildConfig.TV_API_BASE_URL }
        repository = StreamProxyRepository(baseUrl, authStore.bearerToken(), clientId)
        currentChannel = null
        showStatus(getString(R.string.connecting), "", loading = true)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { bootstrapAppAccessProbe(repository) }
            offerUpdate(result.apkInfo())
            when (result) {
                is AccessProbeResult.Open -> loadChannels()
                is AccessProbeResult.LoginRequired -> verifySession()
                AccessProbeResult.Denied -> showAccessDenied()
                AccessProbeResult.ConfigMissing -> showSetup(R.string.config_missing)
                is AccessProbeResult.HttpError, is AccessProbeResult.NetworkError ->
                    if (savedUrl.isBlank()) {
                        showSetup(R.string.setup_fetch_failed_baked)
                    } else {
                        showCachedCatalogOrNetworkError()
                    }
            }
        }
    }

    private suspend fun verifySession() {
        if (authStore.bearerToken().isBlank()) {
            showLogin(null)
            return
        }
        when (withContext(Dispatchers.IO) { bootstrapAppSessionVerify(repository) }) {
            is SessionVerifyResult.Valid -> loadChannels()
            else -> showLogin(null)
        }
    }

    private fun connect() {
        val url = binding.serverUrlInput.text?.toString().orEmpty().trim()
        if (url.isBlank() || !url.startsWith("http")) {
            Toast.makeText(this, R.string.setup_server_hint, Toast.LENGTH_SHORT).show()
            return
        }
        authStore.saveApiBaseUrl(url)
        checkAccess()
    }

    private fun signIn() {
        val username = binding.serverUrlInput.text?.toString().orEmpty().trim()
        val password = binding.loginPasswordInput.text?.toString().orEmpty()
        if (username.isEmpty()) {
            binding.serverUrlInput.error = getString(R.string.login_username_hint)
            return
        }
        if (password.isEmpty()) {
            binding.loginPasswordInput.error = getString(R.string.login_password_hint)
            return
        }
        binding.loginButton.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                performClientLoginResult(repository, username, password)
            }
            binding.loginButton.isEnabled = true
            when (result) {
                is LoginResult.Success -> {
                    authStore.saveBearerToken(result.token)
                    repository.setBearerToken(result.token)
                    withContext(Dispatchers.IO) { performClientLoginSession(repository) }
                    loadChannels()
                }
                LoginResult.InvalidCredentials -> showLogin(getString(R.string.login_failed))
                LoginResult.Denied -> showAccessDenied()
                LoginResult.ConfigMissing -> showSetup(R.string.config_missing)
                else -> showNetworkError()
            }
        }
    }

    // ── Channels ──

    private fun loadChannels() {
        val cached = catalogCache.read(baseUrl)
        if (cached != null && allChannels.isEmpty()) {
            showCatalog(cached, repository.flattenChannels(cached))
        } else {
            showStatus(getString(R.string.loading_channels), "", loading = true)
        }
        lifecycleScope.launch {
            when (val result = withContext(Dispatchers.IO) { loadChannelsResult(repository) }) {
                is ChannelLoadResult.Success -> {
                    catalogCache.write(baseUrl, result.payload)
                    showCatalog(result.payload, result.flatChannels)
                    playInitialChannel(result.payload, result.flatChannels)
                }
                ChannelLoadResult.Empty -> showStatus(
                    getString(R.string.empty_channels_title),
                    getString(R.string.empty_channels_message),
                )
                ChannelLoadResult.IpBlocked -> showAccessDenied()
                ChannelLoadResult.LoginRequired -> {
                    authStore.clearToken()
                    repository.setBearerToken("")
                    showLogin(null)
                }
                ChannelLoadResult.ConfigMissing -> showSetup(R.string.config_missing)
                is ChannelLoadResult.HttpError, is ChannelLoadResult.NetworkError ->
                    showCachedCatalogOrNetworkError()
            }
        }
    }

    /** The server can't be reached: the catalog cached for it, else the network error. */
    private fun showCachedCatalogOrNetworkError() {
        val cached = catalogCache.read(baseUrl)
        if (cached == null) {
            showNetworkError()
            return
        }
        val flat = repository.flattenChannels(cached)
        showCatalog(cached, flat)
        playInitialChannel(cached, flat)
    }

    private fun showCatalog(payload: ChannelsResponseDto, flat: List<ChannelUiModel>) {
        val chips = repository.buildCategoryChips(payload)
        if (chips.none { it.id == selectedCategoryId }) selectedCategoryId = "all"
        allChannels = flat
        chipAdapter.submitList(chips)
        chipAdapter.setSelectedChipId(selectedCategoryId)
        showChannels()
        hideStatus()
    }

    private fun playInitialChannel(payload: ChannelsResponseDto, flat: List<ChannelUiModel>) {
        if (currentChannel != null) return
        repository.resolveInitialChannel(flat, payload.defaultChannelId)?.let { playChannel(it) }
    }

    private fun selectCategory(categoryId: String) {
        selectedCategoryId = categoryId
        chipAdapter.setSelectedChipId(categoryId)
        showChannels()
    }

    private fun showChannels() {
        val query = binding.searchInput.text?.toString().orEmpty().trim()
        val visible = allChannels.filter {
            (selectedCategoryId == "all" || it.categoryKey == selectedCategoryId) &&
                it.dto.displayName().contains(query, ignoreCase = true)
        }
        channelAdapter.submitList(visible)
        binding.channelCount.text = visible.size.toString()
    }

    // ── Playback ──

    private fun playChannel(channel: ChannelUiModel) {
        currentChannel = channel
        channelAdapter.setSelectedChannelId(channel.dto.id)
        val name = channel.dto.displayName()
        binding.headerChannelName.text = name
        binding.nowPlayingText.text = "${getString(R.string.now_playing)}: $name"
        playerController.setBearerToken(authStore.bearerToken())
        playerController.playChannel(channel)
    }

    override fun onPlaybackReady(channel: ChannelUiModel) {
        hideStatus()
    }

    override fun onPlaybackError(channel: ChannelUiModel?, message: String) {
        showStatus(
            channel?.dto?.displayName() ?: getString(R.string.app_name),
            getString(R.string.playback_error, message),
            retry = channel?.let { { playChannel(it) } },
        )
    }

    override fun onSignedUrlRefreshNeeded(channel: ChannelUiModel) {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { refreshSignedPlaybackResult(repository) }
            val fresh = (result as? ChannelLoadResult.Success)?.let { success ->
                catalogCache.write(baseUrl, success.payload)
                showCatalog(success.payload, success.flatChannels)
                success.flatChannels.firstOrNull { it.dto.id == channel.dto.id }
            }
            if (fresh != null) {
                playChannel(fresh)
            } else {
                onPlaybackError(channel, getString(R.string.network_error_message))
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        binding.liveBadge.isVisible = isPlaying
    }

    // ── Controls ──

    private fun setupControls() {
        binding.muteButton.setOnClickListener {
            muted = !muted
            playerController.player.volume = if (muted) 0f else 1f
            binding.muteButton.setImageResource(
                if (muted) R.drawable.ic_volume_off else R.drawable.ic_volume_up,
            )
            binding.muteButton.contentDescription =
                getString(if (muted) R.string.control_unmute else R.string.control_mute)
        }
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        binding.volumeUpButton.setOnClickListener {
            audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI,
            )
        }
        binding.volumeDownButton.setOnClickListener {
            audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI,
            )
        }
        binding.fullscreenButton.setOnClickListener { setFullscreen(!fullscreen) }
        binding.rotateButton.setOnClickListener {
            rotation = (rotation + 1) % ORIENTATIONS.size
            requestedOrientation = ORIENTATIONS[rotation]
            val label = getString(ORIENTATION_LABELS[rotation])
            binding.rotateButton.contentDescription = label
            Toast.makeText(this, label, Toast.LENGTH_SHORT).show()
        }
        binding.channelsToggleButton.setOnClickListener {
            setChannelPanelVisible(!binding.channelPanel.isVisible)
        }
        binding.settingsButton.setOnClickListener {
            settingsLauncher.launch(SettingsActivity.intent(this))
        }
        if (DeviceProfile.isTelevision(this)) {
            // The remote has no use for rotation; the D-pad starts on the channel list.
            binding.rotateButton.isVisible = false
            binding.channelList.requestFocus()
        }
    }

    private fun setFullscreen(enabled: Boolean) {
        fullscreen = enabled
        exitFullscreen.isEnabled = enabled
        binding.headerBar.isVisible = !enabled
        binding.playerTopGradient.isVisible = !enabled
        binding.playerBottomGradient.isVisible = !enabled
        binding.playbackControls.isVisible = !enabled
        setChannelPanelVisible(!enabled)
        binding.fullscreenButton.setImageResource(
            if (enabled) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen_enter,
        )
        binding.fullscreenButton.contentDescription =
            getString(if (enabled) R.string.control_fullscreen_exit else R.string.control_fullscreen)
    }

    private fun setChannelPanelVisible(visible: Boolean) {
        binding.channelPanel.isVisible = visible
        binding.channelsToggleButton.contentDescription =
            getString(if (visible) R.string.control_channels_hide else R.string.control_channels)
    }

    // ── Self-update ──

    private fun offerUpdate(apk: ApkUpdateInfo?) {
        if (apk == null || !apk.isNewerThanInstalled()) return
        if (apk.marker() == authStore.dismissedUpdateVersionCode()) return
        AlertDialog.Builder(this)
            .setTitle(R.string.update_available_title)
            .setMessage(getString(R.string.update_available_message, apk.version))
            .setPositiveButton(R.string.update_now) { _, _ -> runAutoUpdate(apk) }
            .setNegativeButton(R.string.update_later) { _, _ ->
                authStore.setDismissedUpdateVersionCode(apk.marker())
            }
            .show()
    }

    private fun runAutoUpdate(apk: ApkUpdateInfo) {
        authStore.savePendingUpdate(apk)
        Toast.makeText(this, getString(R.string.update_downloading, apk.version), Toast.LENGTH_SHORT)
            .show()
        lifecycleScope.launch {
            val result = AppUpdateHelper.downloadAndInstall(this@MainActivity, apk)
            // Only an update that waits for the install permission stays pending for onResume.
            if (result != AutoUpdateResult.NeedInstallPermission && result != AutoUpdateResult.InProgress) {
                authStore.clearPendingUpdate()
            }
            when (result) {
                AutoUpdateResult.AlreadyLatest, AutoUpdateResult.InProgress -> {}
                AutoUpdateResult.NeedInstallPermission -> {
                    Toast.makeText(this@MainActivity, R.string.update_need_permission, Toast.LENGTH_LONG)
                        .show()
                    AppUpdateHelper.openInstallPermissionSettings(this@MainActivity)
                }
                AutoUpdateResult.InstallStarted ->
                    Toast.makeText(this@MainActivity, R.string.update_installing, Toast.LENGTH_LONG)
                        .show()
                is AutoUpdateResult.Failed ->
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.update_failed, result.message),
                        Toast.LENGTH_LONG,
                    ).show()
            }
        }
    }

    // ── Status overlay ──

    private fun showStatus(
        title: String,
        message: String,
        loading: Boolean = false,
        form: Form = Form.NONE,
        retry: (() -> Unit)? = null,
    ) {
        binding.statusOverlay.isVisible = true
        binding.statusTitle.text = title
        binding.statusMessage.text = message
        binding.loadingIndicator.isVisible = loading
        binding.serverUrlInput.isVisible = form != Form.NONE
        binding.connectButton.isVisible = form == Form.SETUP
        binding.loginPasswordInput.isVisible = form == Form.LOGIN
        binding.loginButton.isVisible = form == Form.LOGIN
        binding.retryButton.isVisible = retry != null
        retryAction = retry
    }

    private fun hideStatus() {
        binding.statusOverlay.isVisible = false
    }

    private fun showSetup(reason: Int) {
        showStatus(
            getString(R.string.setup_title),
            getString(reason) + "\n" + getString(R.string.setup_message),
            form = Form.SETUP,
        )
        binding.serverUrlInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        binding.serverUrlInput.hint = getString(R.string.setup_server_hint)
        binding.serverUrlInput.setText(authStore.apiBaseUrl())
    }

    /** The layout has one text field besides the password: on this form it takes the username. */
    private fun showLogin(failure: String?) {
        showStatus(getString(R.string.login_title), failure ?: getString(R.string.login_message), form = Form.LOGIN)
        binding.serverUrlInput.inputType = InputType.TYPE_CLASS_TEXT
        binding.serverUrlInput.hint = getString(R.string.login_username_hint)
        if (failure == null) binding.serverUrlInput.setText("")
        binding.loginPasswordInput.setText("")
    }

    private fun showAccessDenied() {
        showStatus(getString(R.string.access_denied_title), getString(R.string.access_denied_message))
    }

    private fun showNetworkError() {
        showStatus(
            getString(R.string.network_error_title),
            getString(R.string.network_error_message),
            retry = { checkAccess() },
        )
    }

    companion object {
        private val ORIENTATIONS = intArrayOf(
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
        )
        private val ORIENTATION_LABELS = intArrayOf(
            R.string.control_rotate_auto,
            R.string.control_rotate_landscape,
            R.string.control_rotate_portrait,
        )
    }
}
