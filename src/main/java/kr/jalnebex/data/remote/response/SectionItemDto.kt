/*
 * Holds one section item for JSON mapping; Jackson leaves out empty fields, and leaves out
 * tracking while it is false.
 */
package kr.jalnebex.data.remote.response

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class SectionItemDto(
    val id: String = "",
    val title: String? = null,
    val description: String? = null,
    val image: ImageDto? = null,
    val link: LinkDto? = null,
    val extra: Map<String,Any>? = null,
    @JsonInclude(JsonInclude.Include.NON_DEFAULT) val tracking: Boolean = false,
)
