/*
 * Link href with optional target; null target is omitted when serialized.
 */
package kr.jalnebex.data.remote.response

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class LinkDto(
    val href: String = "",
    val target: LinkTarget? = null
)
