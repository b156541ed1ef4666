package kr.jalnebex.data.remote.response

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * @JsonInclude(JsonInclude.Include.NON_NULL)
 *  - SectionDto의 null 값은 직렬화 결과에서 제외
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class SectionDto(
    val id: String = "",
    val type: String = "",
    val header: SectionItemDto? = null,
    val items: List<SectionItemDto>? = null,
    val extra: Map<String, Any>? = null
)
