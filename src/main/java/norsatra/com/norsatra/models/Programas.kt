/*
 * Groups program records, each carrying media, link and social contact fields, staff names and a
 * publish flag.
 */
package norsatra.com.norsatra.models

class Programas(var programas: ArrayList<Programa>) {

    class Programa(val id: String, val nombre: String, val img_894: String,
                   val icon: String, val url: String, val staff: List<Staff>,
                   val facebook: String, val twitter: String, val instagram: String,
                   val whatsapp: String, val correo: String, val publicar: Boolean)

    /**
     * Because Staff is an inner class, each one needs an enclosing Programas instance.
     */
    inner class Staff(val nombre: String)

}
