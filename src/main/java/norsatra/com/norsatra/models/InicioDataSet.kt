/*
 * Holds one entry as mutable fields; tipo is the only parameter without a default, so every caller
 * must pass it and may set any other field by name.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

/**
 * The podcast default is rebuilt on each construction from empty strings, an empty ArrayList and
 * false, so podcast is never null, while facebook, instagram and twitter are the only nullable
 * fields.
 */
class InicioDataSet (
        var id: String = "",
        var imagen: String = "",
        var icono: String = "",
        var seccion: String = "",
        var titulo: String = "",
        var contenido: String = "",
        var nombrePrograma: String = "",
        var duracion: String = "",
        var fecha: String = "",
        var tipo : EnumTipos,
        var url: String = "",
        var podcast: Podcasts.Podcast = Podcasts.Podcast(
                "",
                "",
                "",
                "",
                "",
                Programas.Programa("","","","","",ArrayList(),"","","","","",false),
                Podcasts.Seccion("",""),
                Podcasts.MediaContenido("","","",""),
                "",
                "",
                "" ),
        var facebook: String? = "",
        var instagram: String? = "",
        var twitter: String? = "",
        var fechaPublicado: String = "",
        var imagenCientochenta: String = "",
        var bajada:String = ""
)
