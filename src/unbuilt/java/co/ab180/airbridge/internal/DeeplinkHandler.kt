package co.ab180.airbridge.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import co.ab180.airbridge.internal.network.ClickService
import co.ab180.airbridge.internal.provider.DeviceInfoProvider
import co.ab180.airbridge.internal.provider.SdkInfoProvider
import co.ab180.dependencies.org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeeplinkHandler {
    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    private val clickService: ClickService by KoinJavaComponent.inject(ClickService::class.java)

    private val sdkInfoProvider: SdkInfoProvider by KoinJavaComponent.inject(SdkInfoProvider::class.java)

    private val deviceInfoProvider: DeviceInfoProvider by KoinJavaComponent.inject(DeviceInfoProvider::class.java)

    /**
     * Opens the given URL with an `ACTION_VIEW` intent.
     *
     * @param url The URL to open.
     * @return `true` if it succeeded to open the URL, `false` otherwise.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun openUrl(url: String?) = try {
        // Null or empty URLs count as not opened and are never parsed.
        if (url.isNullOrEmpty()) {
            false
        } else {
            // NEW_TASK is needed because the injected context need not be an Activity, and
            // starting an activity from a non-Activity context without it throws. SINGLE_TOP
            // reuses the activity if it is already on top.
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP }
                .let(context::startActivity)
            true
        }
    } catch (e: Throwable) {
        // Any failure, such as no app handling the URI, counts as not opened so the caller can try
        // the fallback.
        false
    }

    /**
     * Process Deeplink.
     */
    @Suppress("TooGenericExceptionCaught")
    fun processLinkAsync(
        deeplink: String,
        incognito: Boolean
    ): Job = GlobalScope.launch(Dispatchers.IO) {
        try {
            // Failures are swallowed, so the returned Job completes normally even when the click
            // request fails.
            sendViewClick(deeplink, incognito)
        } catch (e: Throwable) {
            // no need to handle error on processing deeplink asynchronously
        }
    }

    /**
     * Process Deeplink with callback.
     */
    @Suppress("TooGenericExceptionCaught")
    fun processLinkWithCallback(
        deeplink: String,
        incognito: Boolean,
        callback: AirbridgeCallback<Boolean>? = null
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        try {
            // True if either the target or the fallback link opened, false if neither did.
            val isSuccessful: Boolean = sendServerToServerClick(deeplink, incognito)
            callback?.onSuccess(isSuccessful)
            // onComplete runs only after success; on failure only onFailure is called.
            callback?.onComplete()
        } catch (e: Throwable) {
            callback?.onFailure(e)
        }
    }

    /**
     * Sends a `view` click. The device id is left out in incognito mode.
     */
    suspend fun sendViewClick(trackingLink: String, incognito: Boolean) {
        clickService.requestClick(
            trackingLink,
            if (incognito) null else deviceInfoProvider.getDeviceId(),
            sdkInfoProvider.getClientInfo(),
            "view",
            false
        )
    }

    /**
     * Sends `server_to_server_click` and opens the returned link.
     */
    suspend fun sendServerToServerClick(trackingLink: String, incognito: Boolean): Boolean {
        val clickResponse = clickService.requestClick(
            trackingLink,
            if (incognito) null else deviceInfoProvider.getDeviceId(),
            sdkInfoProvider.getClientInfo(),
            "server_to_server_click",
            false
        )

        // Try to open the target link first.
        if (openUrl(clickResponse.targetUrl)) {
            // The fallback is tried only when the target URL is null, empty or could not be
            // started.
            return true
        }

        // Otherwise try to open the fallback link.
        return openUrl(clickResponse.fallbackUrl)
    }
}
