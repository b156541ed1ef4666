/*
 * Formats an ImageDto can declare: IMAGE, SVG or LOTTIE.
 */
package kr.jalnebex.data.remote.response

enum class ResponseEnum { IMAGE, SVG, LOTTIE }
