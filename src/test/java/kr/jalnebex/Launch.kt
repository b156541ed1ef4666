package kr.jalnebex

import android.os.Looper
import androidx.startup.InitializationProvider
import com.facebook.react.bridge.ReactApplicationContext
import kr.jalnebex.bridge.splash.SplashModule
import kr.jalnebex.bridge.splash.SplashPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The start under Robolectric, kept out of the default test run: does the device's and the JS side's
 * part and prints the app's log. Run with -Dtest=Launch -Dad.server.url=... [-Ddevice.id=...].
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        Robolectric.setupContentProvider(InitializationProvider::class.java, "kr.jalnebex.androidx-startup")
        val module = SplashPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
            .single() as SplashModule
        module.setDeviceId(System.getProperty("device.id", "device-1"))

        val activity = launchApp()
        idleUntil {
            // The splash's timer runs on the looper's clock: move it on as real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            activity.supportFragmentManager.fragments.isEmpty()
        }
        println("The splash has removed itself.")
    }
}
