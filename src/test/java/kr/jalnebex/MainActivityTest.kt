/*
 * Launches the app with no device id stored and checks that the splash alone appears, leaves after
 * 2000 ms and sends nothing.
 */
package kr.jalnebex

import kr.jalnebex.presentation.SplashFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun `launch shows the splash, which with no device id asks nothing and leaves after 2000 ms`() {
        // It points the app at a counting server, so any request would show in the count below.
        val server = adServer { MockResponse() }
        val activity = launchApp()

        assertTrue(activity.supportFragmentManager.fragments.single() is SplashFragment)
        assertSplashLeavesAfter(activity, 2000)
        assertEquals(0, server.requestCount)
    }
}
