/*
 * Image href with optional format and alter; nulls skipped when serialized.
 */
package kr.jalnebex.data.remote.response

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ImageDto(
    val format: ResponseEnum? = null,
    val href: String = "",
    val alter: String? = null
)
