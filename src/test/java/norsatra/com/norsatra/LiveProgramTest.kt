/*
 * Checks how MainView picks the program on air from the schedule in SingletonHorarios and shows
 * its name in the mini player. It covers a first run against the API's schedule, direct calls to
 * cargarProgramaActual with made-up days, the timer task's own run, and parsearHora's padding.
 */
package norsatra.com.norsatra

import android.os.Looper
import android.view.View
import android.widget.TextView
import norsatra.com.norsatra.models.Programacion
import norsatra.com.norsatra.models.Programacion.InfoProgramacion
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.models.SingletonHorarios
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.PlayerVivoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class LiveProgramTest {

    private lateinit var main: MainView

    private fun programa(nombre: String) = Programas.Programa(nombre, nombre, "", "", "", listOf(), "", "", "", "", "", true)

    /**
     * Each pair is a "HH:mm|HH:mm" range and the program name, which is also used as its id.
     */
    private fun dia(vararg rangos: Pair<String, String>) = ArrayList(rangos.map { InfoProgramacion(it.first, programa(it.second)) })

    private fun miniPlayer() = main.findViewById<TextView>(R.id.mini_player_programa).text.toString()

    /** MainView with the API's schedule loaded and the timer's first run done. */
    @Before
    fun setUp() {
        Host.api
        // Static state left by other tests is reset, so the wait below sees the program loaded by
        // this MainView.
        StreamingService.cambiarReproduciendo(false)
        SingletonHandler.getInstance().cargarProgramaVivo(null)
        SingletonHandler.getInstance().cargarNotificacionVivo(null)
        main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { SingletonHandler.getInstance().obtenerProgramaVivo() != null }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun miniPlayerShowsTheProgramOnAirAndTheTimerKeepsItCurrent() {
        val p = SingletonHorarios.getInstance().obtenerProgramacion()
        // The day's list is chosen by the schedule's own now.dia_semana; an unknown day fails the
        // !!.
        val lista = mapOf("lunes" to p.lunes, "martes" to p.martes, "miercoles" to p.miercoles, "jueves" to p.jueves,
                "viernes" to p.viernes, "sabado" to p.sabado, "domingo" to p.domingo)[p.now.dia_semana]!!
        val ahora = LocalTime.parse(p.now.hora)
        // Expected program: the last range holding the time, with both ends included.
        val alAire = lista.last { r -> r.rango.split("|").map { LocalTime.parse(it) }.let { ahora >= it[0] && ahora <= it[1] } }
        assertEquals(alAire.programa.nombre, miniPlayer())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mini_player_vivo).visibility)

        val todoElDia = dia("00:00|23:59" to "Nuevo")
        SingletonHorarios.getInstance().cargarProgramacion(Programacion(todoElDia, todoElDia, todoElDia, todoElDia, todoElDia, todoElDia, todoElDia, p.now))
        // Runs the timer's task directly, so the new schedule is applied now.
        main.MyTimerTask().run()
        assertEquals("Nuevo", miniPlayer())
        assertEquals("Nuevo", SingletonHandler.getInstance().obtenerProgramaVivo().nombre)
    }

    @Test
    fun scheduleMatchingTakesTheDayListBothEndsInclusiveAndTheLastMatch() {
        // B (10:00-13:59) and C (12:00-13:59) overlap, so 13:59 matches both and C, the later one,
        // wins; 10:00 matches only B.
        val p = Programacion(dia("00:00|09:59" to "A", "10:00|13:59" to "B", "12:00|13:59" to "C", "14:00|23:59" to "D"),
                dia("00:00|23:59" to "Martes"), dia(), dia(), dia(), dia(), dia(), Programacion.Dia("", ""))
        // Sets the time and day, runs the matching directly, and returns the mini player's text.
        fun en(hora: String, dia: String): String {
            p.now = Programacion.Dia(hora, dia)
            main.cargarProgramaActual(p)
            return miniPlayer()
        }
        assertEquals("A", en("09:59", "lunes"))
        assertEquals("B", en("10:00", "lunes"))
        assertEquals("D", en("14:00", "lunes"))
        assertEquals("C", en("13:59", "lunes"))
        // The live player is handed the range of the last match.
        SingletonHandler.getInstance().setearVivo()
        main.findViewById<View>(R.id.abrir_reproductor).performClick()
        val vivo = shadowOf(main).nextStartedActivity
        assertEquals(PlayerVivoView::class.java.name, vivo.component!!.className)
        // The extra is C's range, not B's, since C was the last match.
        assertEquals("12:00|13:59", vivo.getStringExtra("hora"))
        assertEquals("Martes", en("13:59", "martes"))
        // A time that no range covers leaves the mini player as it was.
        assertEquals("Martes", en("10:00", "miercoles"))
        // An unknown day leaves the mini player as it was.
        assertEquals("Martes", en("10:00", "feriado"))
    }

    @Test
    fun timerPadsTheMontevideoTimeAndTakesTheDayFromTheClock() {
        // Hours and minutes are each padded to two digits: 9:5 gives 09:05.
        assertEquals("09:05", main.parsearHora("9:5"))
        assertEquals("00:00", main.parsearHora("0:0"))
        assertEquals("23:59", main.parsearHora("23:59"))
        // One range per minute of the day, each named by its day and time, so the text shows
        // exactly which day and minute matched.
        fun porMinuto(nombre: String) = ArrayList((0 until 1440).map { "%02d:%02d".format(it / 60, it % 60) }
                .map { InfoProgramacion("$it|$it", programa("$nombre $it")) })
        val dias = listOf("lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo")
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so value - 1 indexes dias.
        val reloj = {
            val t = ZonedDateTime.now(ZoneId.of("America/Montevideo"))
            dias[t.dayOfWeek.value - 1] + " %02d:%02d".format(t.hour, t.minute)
        }
        val antes = reloj()
        // The schedule was loaded two days ago and the app has kept running.
        val cargado = dias[(dias.indexOf(antes.substringBefore(" ")) + 5) % 7]
        val s = dias.map { porMinuto(it) }
        // The schedule's own now is 12:00 on that stale day; the timer must use the clock instead.
        SingletonHorarios.getInstance().cargarProgramacion(Programacion(s[0], s[1], s[2], s[3], s[4], s[5], s[6], Programacion.Dia("12:00", cargado)))
        main.MyTimerTask().run()
        // Either reading is accepted in case the minute turns during the run.
        assertTrue(miniPlayer(), miniPlayer() in setOf(antes, reloj()))
        assertEquals(miniPlayer().substringAfter(" "), SingletonHorarios.getInstance().obtenerHoraSistema())
    }
}
