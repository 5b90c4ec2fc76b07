/*
 * Holds a weekly schedule as one list per weekday plus a current Dia; each entry pairs a rango
 * string with a program.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

data class Programacion(var lunes: ArrayList<InfoProgramacion>, var martes: ArrayList<InfoProgramacion>, var miercoles: ArrayList<InfoProgramacion>,
    var jueves: ArrayList<InfoProgramacion>, var viernes: ArrayList<InfoProgramacion>, var sabado: ArrayList<InfoProgramacion>,
    var domingo: ArrayList<InfoProgramacion>, var now: Dia){


    /**
     * Both fields are raw strings, not parsed times.
     */
    class Dia (var hora: String, var dia_semana: String)

    class InfoProgramacion(var rango: String, var programa: Programas.Programa)
}
