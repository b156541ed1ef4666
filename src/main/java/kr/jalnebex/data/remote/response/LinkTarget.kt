/*
 * Target values a LinkDto can carry: SELF or BLANK.
 */
package kr.jalnebex.data.remote.response

enum class LinkTarget {SELF, BLANK}
