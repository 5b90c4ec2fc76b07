/*
 * Models one page of podcast results: totPage plus records, each nesting its own section, media
 * and program objects.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

data class Podcasts(var totPage: Int, var records: ArrayList<Podcast>){

    /**
     * Not a data class, so equality is by reference.
     */
    class Podcast(var id: String, var titulo: String, var resumen: String, var url: String, var fechaEmision_dmy: String,
                  var programa: Programas.Programa, var seccion: Seccion, var media: MediaContenido, var source_mp3: String, var duracion_mp3: String, var source_video: String)

    class Seccion(var nombre: String, var id: String)

    class MediaContenido(var titulo: String, var img_base: String, var img_894x503: String, var img_mini: String)
}
