/*
 * Pairs a stream url with a now string; both fields stay reassignable.
 */
package norsatra.com.norsatra.models

data class Streaming(var url: String, var now: String)
