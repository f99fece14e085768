package net.melvatia.tv.ui

import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import net.melvatia.tv.R
import net.melvatia.tv.data.DeviceId
import net.melvatia.tv.resetPlaybackHolder
import net.melvatia.tv.startStub
import net.melvatia.tv.stub.StreamProxyStub
import net.melvatia.tv.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var stub: StreamProxyStub? = null

    @After
    fun tearDown() {
        stub?.stop()
        resetPlaybackHolder()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.channelNames(): List<String> {
        val list = findViewById<RecyclerView>(R.id.channelList).adapter as ChannelAdapter
        return list.currentList.map { it.dto.displayName() }
    }

    @Test
    fun openServer_listsChannelsSortedAndPlaysTheDefaultChannel() {
        stub = startStub()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.channelNames().isNotEmpty() }
        assertEquals(listOf("World News", "News One", "Sport Live", "Music Box"), activity.channelNames())
        assertEquals("4", activity.text(R.id.channelCount))
        assertEquals("World News", activity.text(R.id.headerChannelName))
        val player = activity.findViewById<PlayerView>(R.id.playerView).player!!
        waitUntil { player.playbackState == Player.STATE_READY && player.isPlaying }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusOverlay).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.liveBadge).visibility)
        val clientId = DeviceId.get(RuntimeEnvironment.getApplication())
        val requests = stub!!.requests.toList()
        assertTrue(requests.any { it.path.startsWith("/stream/2/") })
        assertTrue(requests.all { it.clientId == clientId })
    }
}
