/*
 * Shows a splash banner, reports tracked items, and then removes itself from its parent after a
 * delay. onViewCreated either calls move at once when the stored device id is blank, or fetches
 * the splash screen on the IO dispatcher. In that case it collects the ids of tracked items, takes
 * the first item and duration of the SPLASH_BANNER section, builds eventRequest and loads the
 * banner. move checks for root, sends eventRequest only if it was set, waits, and removes the
 * fragment. Each path through onViewCreated ends in a call to move.
 */
package kr.jalnebex.presentation

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionInflater
import coil.load
import service.AdEventServices
import databinding.SplashBinding
import security.RootChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.jalnebex.data.remote.request.AdEventRequest
import kr.jalnebex.data.remote.request.Data
import kr.jalnebex.data.remote.response.ApiResponse
import kr.jalnebex.data.remote.response.ScreenViewDto
import kr.jalnebex.data.remote.response.SectionItemDto
import device.DeviceIdStore

class SplashFragment : Fragment() {

    private var _binding: SplashBinding? = null
    /**
     * _binding is set only between onCreateView and onDestroyView; reading binding outside that
     * span throws.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only when a banner with an image href arrives; move skips the send while it is
     * uninitialized.
     */
    private lateinit var eventRequest: AdEventRequest

    /**
     * The 2000 ms default applies when there is no device id, no banner, a failure, or a duration
     * of 0 or less.
     */
    private fun move(delayMillis: Long = 2000L) {
        flow {
            // The flow is cold, so RootChecker and requireActivity run when lifecycleScope
            // collects it, not when move is called.
            emit(RootChecker(requireActivity()))
        }.map{
            // The root result is only logged; it changes neither the send nor the delay.
            it.isRooted()
        }.onEach { isRoot ->
            Log.d("SplashFragment", "rooting? ${isRoot}")

            if (::eventRequest.isInitialized) {
                // A refused or lost event still lets the splash leave.
                try {
                    AdEventServices.get().sendEvent(eventRequest)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.d("SplashFragment", "splash.duration= $delayMillis")
            // The wait runs in lifecycleScope, so if the fragment is destroyed first, the
            // coroutine is cancelled and removeFragment is never reached.
            delay(delayMillis)
            removeFragment()
        }.launchIn(lifecycleScope)
    }

    private fun removeFragment() {
        // commit schedules the removal instead of running it at once.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitionInflater.from(requireContext()).also { transitionInflator ->
            enterTransition =
                transitionInflator.inflateTransition(android.R.transition.move)
            exitTransition =
                transitionInflator.inflateTransition(android.R.transition.fade)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding must not be read until a new view is created.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A blank device id skips the network fetch and uses the default delay.
        if (DeviceIdStore.get().isBlank()) {
            move()
        } else {
            // The fetch and parsing run off the main thread; onViewCreated returns at once.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        // A missing body falls back to an empty ApiResponse, so the parsing below
                        // runs on defaults instead of failing.
                        val response = AdEventServices.get().fetchSplash().body() ?: ApiResponse()

                        val screenViewDto = (response.result ?: ScreenViewDto())

                        var bannerItem                      = SectionItemDto()
                        var splashDuration                  = 0L
                        // Holds ids of tracked items from every section, not only the banner one,
                        // and keeps duplicates.
                        var events                          = mutableListOf<String>()

                        screenViewDto.sections.forEach { section ->
                            val items = section.items ?: mutableListOf()
                            items.forEach { item ->
                                if (item.tracking) {
                                    events.add(item.id)
                                }
                            }
                            // If several sections carry this id, the last one that has items wins.
                            if (section.id == "SPLASH_BANNER") {
                                if (!section.items.isNullOrEmpty()) {
                                    bannerItem = section.items.first()
                                    // The value goes through toString, so an Int 3000 becomes
                                    // 3000L and a missing key gives 0. A non-numeric string throws
                                    // and reaches the catch below.
                                    splashDuration = (section.extra?.get("splash.duration") ?: 0L).toString().toLong()
                                }
                            }
                        }

                        // The banner path needs an image, a non-null result and a non-blank href;
                        // otherwise control falls through to the default move.
                        bannerItem.image?.also { image ->
                            if (response.result != null && !image.href.isBlank()) {

                                // idx is picked from 1 to 32768 inclusive.
                                eventRequest = AdEventRequest(
                                    events,
                                    idx = (1L..0x8000L).random(),
                                    eventId = response.eventId,
                                    sessionId = "",
                                    data = Data(
                                        view_revision = response.result.revision
                                    )
                                )

                                Log.d("SplashFragment", "load.. ${bannerItem.image?.href}")
                                binding.ivBanner.load(bannerItem.image?.href) {
                                    crossfade(true)
                                }

                                // For example, 3000 waits 3000 ms, while 0 uses the 2000 ms
                                // default.
                                if (splashDuration > 0) {
                                    move(splashDuration)
                                } else {
                                    move()
                                }
                                // Returning here skips the fallback move below.
                                return@withContext
                            }
                        }

                        Log.d("SplashFragment", "response or banner is NULL")
                        move()
                    } catch (e: Exception) {
                        // Any failure in the fetch or parsing still moves on with the default
                        // delay.
                        e.printStackTrace()
                        move()
                    }
                }
            }
        }
    }

    companion object {

    }
}
