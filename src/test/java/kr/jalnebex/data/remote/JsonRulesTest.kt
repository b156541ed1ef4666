/*
 * Pins the JSON mapping of the ad server's types: a partial splash answer, read through the
 * Retrofit service, must fill the missing fields with their defaults, and each DTO written with
 * Jackson must match an expected tree.
 */
package kr.jalnebex.data.remote

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlinx.coroutines.runBlocking
import kr.jalnebex.adServer
import kr.jalnebex.data.remote.response.ApiResponse
import kr.jalnebex.data.remote.response.ImageDto
import kr.jalnebex.data.remote.response.ScreenViewDto
import kr.jalnebex.data.remote.response.SectionDto
import kr.jalnebex.data.remote.response.SectionItemDto
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import service.AdEventServices

class JsonRulesTest {
    private val mapper = jacksonObjectMapper()

    /**
     * Both sides are parsed into trees, so key order and spacing do not affect the comparison.
     */
    private fun assertWritten(expected: String, value: Any) =
        assertEquals(mapper.readTree(expected), mapper.readTree(mapper.writeValueAsString(value)))

    @Test
    fun `fields read with their defaults and are written by their include rules`() {
        adServer { MockResponse().setBody("""{"result":{"sections":[{"id":"S","items":[{"id":"i"}]}]}}""") }
        val read = runBlocking { AdEventServices.get().fetchSplash().body() }
        assertEquals(ApiResponse(result = ScreenViewDto(sections = listOf(SectionDto("S", items = listOf(SectionItemDto("i")))))), read)

        // A section keeps its empty type in the output.
        assertWritten("""{"id":"s","type":""}""", SectionDto("s"))
        assertWritten("""{"href":""}""", ImageDto())
        // Here the empty title and empty extra map are left out of the written object.
        assertWritten(
            """{"id":"a","image":{"href":"h"}}""",
            SectionItemDto("a", title = "", extra = emptyMap(), image = ImageDto(href = "h"))
        )
        assertWritten("""{"id":"a","tracking":true}""", SectionItemDto("a", tracking = true))
    }
}
