/*
 * Plugs into Coil for http and https URIs: each fetch downloads through the shared OkHttp client,
 * copies the whole body into memory and returns it as a network source with its media type.
 */
package image

import android.content.Context
import android.net.Uri
import network.HttpClients
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okhttp3.Request
import okio.Buffer
import java.io.IOException

/** Fetches http and https images with the app's OkHttp client; other data is left to Coil. */
class HttpFetcher(private val context: Context) : Fetcher.Factory<Uri> {
    override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
        // Null declines the URI, so Coil falls back to its other fetchers.
        if (data.scheme != "http" && data.scheme != "https") return null
        return Fetcher { fetch(data.toString()) }
    }

    private fun fetch(url: String): FetchResult {
        // use closes the response only after the body has been copied into the buffer.
        HttpClients.create(context).newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            return SourceResult(
                source = ImageSource(Buffer().apply { writeAll(body.source()) }, context),
                mimeType = body.contentType()?.let { "${it.type}/${it.subtype}" },
                dataSource = DataSource.NETWORK
            )
        }
    }
}
