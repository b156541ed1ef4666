/*
 * Builds the app-wide Coil image loader at startup under the androidx.startup Initializer
 * contract. create() sets the shared HTTP client and crossfade, registers HttpFetcher plus one
 * animated decoder picked by API level, and installs the built loader as Coil's singleton.
 */
package kr.jalnebex.app.initializer

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.startup.Initializer
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import network.HttpClients
import image.HttpFetcher

class CoilInitializer : Initializer<Unit> {
    override fun create(context: Context) {

        Log.d(TAG, "create()")
        val coilBuilder = ImageLoader.Builder(context)
            .okHttpClient(HttpClients.create(context))
            .crossfade(true)

        val components = ComponentRegistry.Builder().apply {
            add(HttpFetcher(context))

            // Only one animated decoder is registered: ImageDecoderDecoder on API 28 (P) and up,
            // GifDecoder on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }.build()

        val imageLoader = coilBuilder.components(components).build()

        // Later Coil.imageLoader calls return this loader rather than building a default.
        Coil.setImageLoader(imageLoader)
    }

    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        // Empty list, so no other initializer must run first.
        return java.util.ArrayList()
    }

    companion object {
        private const val TAG = "CoilInitializer"
    }
}
