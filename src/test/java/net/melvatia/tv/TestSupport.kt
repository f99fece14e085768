package net.melvatia.tv

import android.os.Looper
import androidx.core.content.FileProvider
import java.time.Duration
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.playback.PlaybackServiceHolder
import net.melvatia.tv.stub.StreamProxyStub
import net.melvatia.tv.stub.StubData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server stand-in on 127.0.0.1 and points the server URL setting at it. */
fun startStub(change: (StubData) -> StubData = { it }): StreamProxyStub {
    val stub = StreamProxyStub(change(StreamProxyStub.load())).start()
    StreamAuthStore(RuntimeEnvironment.getApplication()).saveApiBaseUrl(stub.baseUrl)
    return stub
}

/** Runs the main looper and lets the network threads work until [condition] holds. */
fun waitUntil(timeoutMs: Long = 30_000, stepMs: Long = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(10)
    }
}

/** Static state outlives a test's application: the player hand-over and FileProvider's roots. */
fun resetStatics() {
    PlaybackServiceHolder.service = null
    PlaybackServiceHolder.pendingPlayer = null
    val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (roots.get(null) as MutableMap<*, *>).clear()
}
