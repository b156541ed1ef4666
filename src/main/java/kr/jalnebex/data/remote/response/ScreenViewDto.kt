/*
 * Screen layout: id, revision and ordered sections, empty by default.
 */
package kr.jalnebex.data.remote.response

data class ScreenViewDto(
    val id: String = "",
    val revision: Long = 0L,
    val sections: List<SectionDto> = mutableListOf()
)
