/*
 * Error detail inside ApiResponse; missing fields default to empty or zero.
 */
package kr.jalnebex.data.remote.response

data class ErrorMessage(
    val message: String = "",
    val name: String = "",
    val code: Long = 0
)
