/*
 * Covers live playback: the Vivo tab in MainView, its ongoing notification 200, the mini player
 * and the PlayerVivoView screen. setUp clears any player and the live program, and each MainView
 * test then waits until the app has loaded a program itself. The ExoPlayer is held in
 * SingletonHandler, so tests read it back from there to check playWhenReady after a click or a
 * broadcast. Notification buttons are checked by applying the big RemoteViews to a layout and
 * reading views and PendingIntents from the result.
 */
package norsatra.com.norsatra

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.PlayerVivoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VivoTest {

    @Before
    fun setUp() {
        Host.api
        Reproduccion.sinReproducir()
        // The program is cleared so the waits below pass only once MainView has loaded one.
        SingletonHandler.getInstance().cargarProgramaVivo(null)
    }

    private fun texto(vista: View, id: Int) = vista.findViewById<TextView>(id).text.toString()

    /** Job 12: the Vivo tab starts the live stream with its ongoing notification; the mini player pauses, plays and reloads it. */
    @Test
    fun vivoTabPlaysTheStreamWithItsNotificationAndTheMiniPlayerControlsIt() {
        val main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { SingletonHandler.getInstance().obtenerProgramaVivo() != null }
        // Setting selectedItemId goes through the navigation listener, as a tap on Vivo would.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).selectedItemId = R.id.menu_vivo
        // Read after the tab is chosen, this is the player the tab stored in SingletonHandler.
        val vivo = SingletonHandler.getInstance().obtenerExoPlayer()
        assertTrue(vivo.playWhenReady)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.menu_pause).visibility)

        val notificacion = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(200)
        // The ongoing flag must be set, so the notification stays while the stream is live.
        assertTrue(notificacion.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Applying the big view gives real views whose visibility and click tags can be read.
        val botones = notificacion.bigContentView.apply(main.application, FrameLayout(main.application))
        // This is the platform id under which an applied view keeps its click PendingIntent as a
        // tag.
        val etiqueta = main.resources.getIdentifier("pending_intent_tag", "id", "android")
        for ((id, accion) in listOf(R.id.notificacion_ant to "ACTION_ANT", R.id.notificacion_stop to "ACTION_STOP", R.id.notificacion_sig to "ACTION_SIG")) {
            val pendiente = botones.findViewById<View>(id).getTag(etiqueta) as PendingIntent
            // Each button must send its action as a broadcast, the same actions the other tests
            // broadcast directly.
            assertTrue(shadowOf(pendiente).isBroadcast)
            assertEquals(accion, shadowOf(pendiente).savedIntent.action)
        }

        main.findViewById<View>(R.id.menu_pause).performClick()
        assertFalse(vivo.playWhenReady)
        main.findViewById<View>(R.id.menu_play).performClick()
        assertTrue(vivo.playWhenReady)
        // Reload swaps in a new ExoPlayer: the old one is left not playing, and the new one plays.
        main.findViewById<View>(R.id.recargar).performClick()
        val nuevo = SingletonHandler.getInstance().obtenerExoPlayer()
        assertNotSame(vivo, nuevo)
        assertFalse(vivo.playWhenReady)
        assertTrue(nuevo.playWhenReady)
    }

    /** Job 12: while live, the timer's 5-minute redraw of notification 200 keeps previous and next hidden. */
    @Test
    fun timerRedrawWhileLiveKeepsPreviousAndNextHidden() {
        val main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { SingletonHandler.getInstance().obtenerProgramaVivo() != null }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).selectedItemId = R.id.menu_vivo
        // The timer task runs once on the test thread, so the test does not wait for its schedule.
        main.MyTimerTask().run()
        val notificacion = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(200)
        val botones = notificacion.bigContentView.apply(main.application, FrameLayout(main.application))
        assertEquals(View.GONE, botones.findViewById<View>(R.id.notificacion_ant).visibility)
        assertEquals(View.GONE, botones.findViewById<View>(R.id.notificacion_sig).visibility)
    }

    /** Job 12: live playback with no program on air yet (no schedule loaded) redraws its notification when stopped from it. */
    @Test
    fun liveWithoutAProgramOnAirRedrawsItsNotification() {
        val main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { SingletonHandler.getInstance().obtenerProgramaVivo() != null }
        // The program is cleared after the load, so the tab starts with no program on air.
        SingletonHandler.getInstance().cargarProgramaVivo(null)
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).selectedItemId = R.id.menu_vivo
        main.sendBroadcast(Intent("ACTION_STOP"))
        // Idling delivers the ACTION_STOP broadcast to the registered receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady)
        val notificacion = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(200)
        val botones = notificacion.bigContentView.apply(main.application, FrameLayout(main.application))
        // After the stop, the redrawn notification offers play.
        assertEquals(View.VISIBLE, botones.findViewById<View>(R.id.notificacion_play).visibility)
    }

    /** Job 13: the live player screen shows the program, its staff and time range, plays, pauses, shares and opens socials and the cover. */
    @Test
    fun livePlayerScreenShowsTheProgramAndItsControlsWork() {
        val main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { SingletonHandler.getInstance().obtenerProgramaVivo() != null }
        main.findViewById<View>(R.id.abrir_reproductor).performClick()
        // The intent MainView fired is reused to build the screen, so extras such as hora carry
        // over.
        val abrir = shadowOf(main).nextStartedActivity
        // hora holds the start and end times joined by "|", as the split below shows.
        val hora = abrir.getStringExtra("hora")!!
        val pantalla = Robolectric.buildActivity(PlayerVivoView::class.java, abrir).setup().get()
        // horaActual is filled after setup, so the checks wait for it.
        Host.esperar { pantalla.horaActual.isNotEmpty() }
        val raiz = pantalla.window.decorView
        val programa = SingletonHandler.getInstance().obtenerProgramaVivo()
        assertEquals(programa.nombre, texto(raiz, R.id.player_vivo_resumen))
        // The staff names are shown joined with " - ".
        assertEquals(programa.staff.joinToString(" - ") { it.nombre }, texto(raiz, R.id.player_vivo_staff))
        assertEquals(hora.split("|")[0], texto(raiz, R.id.seek_tiempo_reproduciendo))
        val barra = pantalla.findViewById<SeekBar>(R.id.reproductor_vivo_progreso)
        // Only a range is checked, because the values depend on the current time.
        assertTrue(barra.max > 0 && barra.progress in 0..barra.max)

        pantalla.findViewById<View>(R.id.reproductor_vivo_play).performClick()
        val exo = SingletonHandler.getInstance().obtenerExoPlayer()
        assertTrue(exo.playWhenReady)
        pantalla.findViewById<View>(R.id.reproductor_vivo_pausa).performClick()
        assertFalse(exo.playWhenReady)

        pantalla.findViewById<View>(R.id.player_compartir).performClick()
        val compartir = shadowOf(pantalla).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, compartir.action)
        // The chooser wraps a text share whose text includes the program name.
        assertTrue(compartir.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(programa.nombre))
        pantalla.findViewById<View>(R.id.facebook).performClick()
        // The link is rebuilt from the last path segment of the program's facebook value.
        assertEquals("https://www.facebook.com/" + programa.facebook.split("/").last(), shadowOf(pantalla).nextStartedActivity.dataString)
        pantalla.findViewById<View>(R.id.icono_programa).performClick()
        val portada = shadowOf(pantalla).nextStartedActivity
        // The cover opens MainView with the program's id.
        assertEquals(MainView::class.java.name, portada.component!!.className)
        assertEquals(programa.id, portada.getStringExtra("id"))
    }

    /** PlayerVivoView's end time (one minute after the range's end) and the seek bar's max and progress in seconds. */
    @Test
    fun endTimeAndProgressArithmetic() {
        // Loads a program from section 1/11, so the screen has a live program to show.
        SingletonHandler.getInstance().cargarProgramaVivo(Reproduccion.seccion("1/11")[0].programa)
        // This first hora only serves setup; fin then replaces the intent and horaActual and calls
        // cargarVista itself.
        val control = Robolectric.buildActivity(PlayerVivoView::class.java, Intent().putExtra("hora", "14:45|15:59")).setup()
        val pantalla = control.get()
        Host.esperar { pantalla.horaActual.isNotEmpty() }
        val barra = pantalla.findViewById<SeekBar>(R.id.reproductor_vivo_progreso)
        fun fin(hora: String, ahora: String): String {
            pantalla.intent = Intent().putExtra("hora", hora)
            pantalla.horaActual = ahora
            pantalla.cargarVista()
            return texto(pantalla.window.decorView, R.id.seek_tiempo_final)
        }
        // The end of 15:59 plus one minute is 16:00. The max runs from 14:45 to 15:59, which is 74
        // min = 4440 s. The progress runs from 14:45 to 15:10, which is 25 min = 1500 s.
        assertEquals("16:00", fin("14:45|15:59", "15:10"))
        assertEquals(4440, barra.max)
        assertEquals(1500, barra.progress)
        // Here the end hour has no leading zero. From 09:00 to 09:29 is 29 min = 1740 s, and at
        // 09:29 the progress equals the max.
        assertEquals("9:30", fin("09:00|09:29", "09:29"))
        assertEquals(1740, barra.max)
        assertEquals(1740, barra.progress)
        // 23:59 plus one minute wraps to 00:00. From 22:00 to 23:59 is 119 min = 7140 s, and at
        // 22:00 the progress is 0.
        assertEquals("00:00", fin("22:00|23:59", "22:00"))
        assertEquals(7140, barra.max)
        assertEquals(0, barra.progress)
        // Once the screen is closed, the seek bar stops ticking.
        control.pause().stop().destroy()
        // The last case left the progress at 0, so any tick during these three seconds would raise
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(0, barra.progress)
    }
}
