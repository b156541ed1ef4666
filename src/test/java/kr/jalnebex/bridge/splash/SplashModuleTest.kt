/*
 * Checks that the device id set through the splash module reads back, and that a launch then
 * requests the splash screen.
 */
package kr.jalnebex.bridge.splash

import com.facebook.react.bridge.ReactApplicationContext
import kr.jalnebex.adServer
import kr.jalnebex.launchApp
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashModuleTest {
    @Test
    fun `the device id that JS sets is the one the splash reads`() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = SplashPackage().createNativeModules(context).single() as SplashModule
        module.setDeviceId("device-7")
        assertEquals("device-7", module.getDeviceId())

        // Only the request path matters, so the server refuses every call.
        val server = adServer { MockResponse().setResponseCode(404) }
        launchApp()
        // takeRequest waits up to a second and yields null if none arrived, which fails the
        // assertion.
        assertEquals("/screens/splash", server.takeRequest(1, TimeUnit.SECONDS)?.path)
    }
}
