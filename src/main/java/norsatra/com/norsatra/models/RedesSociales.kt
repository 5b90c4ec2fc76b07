/*
 * Holds three social network values as mutable strings, with data-class equality and copy.
 */
package norsatra.com.norsatra.models

data class RedesSociales(var facebook: String, var instagram: String, var twitter: String)
