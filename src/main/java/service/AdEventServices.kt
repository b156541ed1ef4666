package service

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kr.jalnebex.data.remote.request.AdEventRequest
import kr.jalnebex.data.remote.response.ApiResponse
import kr.jalnebex.data.remote.response.ScreenViewDto
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The ad server: the splash screen and the ad events. */
interface AdEventServices {
    @GET("screens/splash")
    suspend fun fetchSplash(): Response<ApiResponse<ScreenViewDto>>

    @POST("events")
    suspend fun sendEvent(@Body request: AdEventRequest)

    companion object {
        /** The one setting for the server's address; a run points it at its own server. */
        const val URL_PROPERTY = "ad.server.url"

        fun get(): AdEventServices = Retrofit.Builder()
            .baseUrl(System.getProperty(URL_PROPERTY, "http://localhost:8080/"))
            .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
            .build()
            .create(AdEventServices::class.java)
    }
}
