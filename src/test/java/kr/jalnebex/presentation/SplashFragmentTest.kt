/*
 * Launches the app against a local ad server after running App Startup and storing a device id.
 * One test serves a screen with a tracked banner and checks the image shows, the splash lasts its
 * 3000 ms and one event lists the tracked ids; the other holds back an error answer and checks the
 * splash still leaves after 2000 ms with only the screen requested.
 */
package kr.jalnebex.presentation

import android.widget.ImageView
import androidx.startup.InitializationProvider
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kr.jalnebex.R
import kr.jalnebex.adServer
import kr.jalnebex.assertSplashLeavesAfter
import kr.jalnebex.idleUntil
import kr.jalnebex.launchApp
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import device.DeviceIdStore
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {
    /**
     * Thread-safe list, since the server records requests on its own threads while the test reads
     * them.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()

    @Before
    fun startApp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "kr.jalnebex.androidx-startup")
        // Without a stored id a launch sends no requests, as MainActivityTest shows, so one is set
        // here.
        DeviceIdStore.set("device-1")
    }

    /**
     * Each request is recorded before the answer is built, so even a held answer leaves its
     * request in the list.
     */
    private fun launch(answer: (RecordedRequest) -> MockResponse) = adServer {
        requests.add(it)
        answer(it)
    }.let { launchApp() }

    private fun events() = requests.filter { it.method == "POST" }

    @Test
    fun `a banner is shown, its event carries every tracking id, and the splash stays its duration though the event is refused`() {
        val activity = launch { request ->
            when (request.path) {
                "/screens/splash" -> MockResponse().setBody(
                    """{"status":200,"eventId":"ev-1","result":{"id":"splash","revision":7,"sections":[
                    {"id":"NOTICE","items":[{"id":"n1","tracking":true},{"id":"n2"}]},
                    {"id":"SPLASH_BANNER","extra":{"splash.duration":3000},"items":[{"id":"b1","tracking":true,
                    "image":{"format":"IMAGE","href":"${request.requestUrl!!.resolve("/banner.png")}"}}]}]}}"""
                )
                "/banner.png" -> MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(Buffer().write(File("src/main/res/drawable/button_primary.png").readBytes()))
                else -> MockResponse().setResponseCode(500)
            }
        }
        // Waits for the banner download and decode before timing the splash.
        idleUntil { activity.findViewById<ImageView>(R.id.iv_banner)?.drawable != null }
        assertSplashLeavesAfter(activity, 3000)

        val event = jacksonObjectMapper().readTree(events().single().body.readUtf8())
        // Ids of tracked items come in section order; n2, lacking tracking, is absent.
        assertEquals(listOf("n1", "b1"), event["ids"].map { it.asText() })
        assertTrue(event["idx"].asLong() in 1L..32768L)
        assertEquals("ev-1", event["eventId"].asText())
        assertEquals("", event["sessionId"].asText())
        assertEquals(7L, event["data"]["view_revision"].asLong())
    }

    @Test
    fun `a slow server error holds no screen, sends no event and leaves after 2000 ms`() {
        val release = CountDownLatch(1)
        val answered = AtomicBoolean()
        // The answer waits on the latch, up to 5 s, so the app's request is still pending while
        // the check below runs.
        val activity = launch { release.await(5, TimeUnit.SECONDS); answered.set(true); MockResponse().setResponseCode(500) }
        assertFalse(answered.get())
        release.countDown()
        assertSplashLeavesAfter(activity, 2000)
        assertEquals(listOf("/screens/splash"), requests.map { it.path })
    }
}
