/*
 * Ad event request body; idx defaults to 1, other fields to null.
 */
package kr.jalnebex.data.remote.request

data class AdEventRequest (
    val ids: List<String>? = null,
    val idx: Long = 1L,
    val eventId: String? = null,
    val sessionId: String? = null,
    val data: Data? = null,
)
