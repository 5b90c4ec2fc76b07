/*
 * Wraps a mutable list of notifications, each a text with an optional Podcast defaulting to null.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

data class Notificaciones( var notificaciones : ArrayList<Notificacion> ) {

    class Notificacion(var texto : String, var contenido : Podcasts.Podcast? = null )
}
