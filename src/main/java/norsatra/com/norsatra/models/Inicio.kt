/*
 * Holds the home screen data: featured item lists, podcast lists per section, social strings that
 * default to empty, and a required image string.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

/**
 * cientochenta_img has no default and follows defaulted parameters, so a caller who skips the
 * social strings must pass it by name.
 */
class Inicio(var cientochenta: ArrayList<InicioCientochenta>, var top: ArrayList<Podcasts.Podcast>, var destacadas: ArrayList<Podcasts.Podcast>, var boxs: ArrayList<Podcasts.Podcast>, var programas: ArrayList<Podcasts.Podcast>, var facebook: String = "", var instagram: String = "", var twitter: String = "", var cientochenta_img: String) {

    class InicioCientochenta(var seccion: String, var url: String, var titulo: String, var imagen_190x120: String, var fechaPublicado_short: String)
}
