/*
 * Pairs an advertisement link with its source; both fields are mutable.
 */
package norsatra.com.norsatra.models

data class Publicidad(var link: String, var source: String)
