/*
 * Pairs one program record with its subprograms, each holding a single Podcasts.Podcast as
 * content.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

class PortadaPrograma(var record: Programas.Programa, var secciones: ArrayList<Subprograma>){

    class Subprograma(var id: String, var nombre: String, var contenido: Podcasts.Podcast)


}
