/*
 * Runs App Startup's initializers under Robolectric, then checks that the process-wide Coil image
 * loader carries the http fetcher and the ImageDecoder decoder, and that it loads a PNG from a
 * local server into an ImageView.
 */
package kr.jalnebex.app.initializer

import android.app.Activity
import android.widget.ImageView
import androidx.startup.InitializationProvider
import coil.Coil
import coil.decode.ImageDecoderDecoder
import coil.load
import image.HttpFetcher
import kr.jalnebex.adServer
import kr.jalnebex.idleUntil
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoilInitializerTest {
    @Test
    fun `App Startup installs the app's image loader, which loads http images`() {
        // Creating the provider runs the startup initializers that install the loader, so it must
        // come before the lookup.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "kr.jalnebex.androidx-startup")
        val app = RuntimeEnvironment.getApplication()

        val components = Coil.imageLoader(app).components
        assertTrue(components.fetcherFactories.any { it.first is HttpFetcher })
        assertTrue(components.decoderFactories.any { it is ImageDecoderDecoder.Factory })

        val server = adServer {
            MockResponse().setHeader("Content-Type", "image/png")
                .setBody(Buffer().write(File("src/main/res/drawable/button_primary.png").readBytes()))
        }
        val view = ImageView(app)
        // The view sits in a set-up activity's content before loading begins.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        view.load(server.url("/a.png").toString())
        idleUntil { view.drawable != null }
        // Exactly one request reached the server for the one image.
        assertEquals(1, server.requestCount)
    }
}
