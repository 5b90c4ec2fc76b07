/*
 * Builds every endpoint URL once, when the companion object initializes, by appending path
 * segments to a base address read from a system property. The interactors then append ids, text or
 * page numbers to these prefixes.
 */
package norsatra.com.norsatra.constants

class ApiConstants {
    companion object {

        @JvmStatic
        val STREAMING_URL = "http://radio.example:9950/radio"
        /** The system property norsatra.api points the app at another API server. */
        private val BASE_URL = System.getProperty("norsatra.api", "http://api.example/api/")

        /**
         * Relies on BASE_URL being declared above, since companion properties initialize in
         * declaration order.
         */
        val PROGRAMACION = BASE_URL + "programacion"
        val PROGRAMAS = BASE_URL + "programas"
        val PUBLICIDAD = BASE_URL + "banners"
        val CONTENIDOS = BASE_URL + "programas/"
        val SUBPROGRAMAS = PROGRAMAS + "/"
        val BUSCAR = BASE_URL + "contenido/buscar/"
        val LISTAS = BASE_URL + "listas"
        val INICIO = BASE_URL + "home"
        val NOTIFICACIONES = BASE_URL + "notificaciones"
        val ARTICULO = BASE_URL + "contenido/"
        val TOKEN = BASE_URL + "tokenapp/"
        val HIT = BASE_URL + "hit/"
    }
}
