/*
 * Event payload naming the view; defaults to SPLASH, revision 0.
 */
package kr.jalnebex.data.remote.request

data class Data(
    val view: String = "SPLASH",
    val view_revision: Long = 0L
)
