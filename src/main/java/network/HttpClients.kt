package network

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

/** The app's OkHttp client, one a process, so that its HTTP cache directory has one owner. */
object HttpClients {
    private const val CACHE_BYTES = 20L * 1024 * 1024

    private var client: OkHttpClient? = null

    @Synchronized
    fun create(context: Context): OkHttpClient = client ?: OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "http_cache"), CACHE_BYTES))
        .build()
        .also { client = it }
}
