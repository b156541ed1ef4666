package kr.jalnebex

import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import kr.jalnebex.presentation.SplashFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import service.AdEventServices
import java.time.Duration

/** Runs the main looper, letting the network threads work in between, until [done] holds (10 s at most). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** An ad server on this machine, answering with [answer], that the app is pointed at. */
fun adServer(answer: (RecordedRequest) -> MockResponse): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answer(request)
    }
    start()
    System.setProperty(AdEventServices.URL_PROPERTY, url("/").toString())
}

/** Opens the app's launcher activity, with the log's times on the looper's clock. */
fun launchApp(): FragmentActivity {
    ShadowLog.setTimeSupplier { SystemClock.uptimeMillis().toString() }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** The splash logs its duration as its timer starts: it is still shown 1 ms before [millis] and gone at it. */
fun assertSplashLeavesAfter(activity: FragmentActivity, millis: Long) {
    var started: Long? = null
    idleUntil {
        started = ShadowLog.getLogsForTag("SplashFragment")
            .firstOrNull { it.msg == "splash.duration= $millis" }?.timeString?.toLong()
        started != null
    }
    val looper = shadowOf(Looper.getMainLooper())
    looper.idleFor(Duration.ofMillis(started!! + millis - 1 - SystemClock.uptimeMillis()))
    assertTrue(activity.supportFragmentManager.fragments.single() is SplashFragment)
    looper.idleFor(Duration.ofMillis(1))
    assertTrue(activity.supportFragmentManager.fragments.isEmpty())
}
