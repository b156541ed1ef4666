/*
 * Generic response envelope: result or error, plus status and event ID.
 */
package kr.jalnebex.data.remote.response

data class ApiResponse<T>(
    val result: T? = null,
    val error: ErrorMessage? = null,
    val status: Int = 0,
    val eventId: String? = null,
)
