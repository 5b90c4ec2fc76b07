/*
 * Drives PlayerView, the on-demand podcast screen, against a section loaded through Reproduccion.
 * Each test first stores a list and a position in SingletonHandler and the preferences, then opens
 * the screen with abrir, because the screen reads them when it is created. Clicks then change the
 * position, and Reproduccion.servicio returns the StreamingService start that each step asks for.
 * Reproduccion.sonar plays that start with a given length, so the seek bar's max and labels follow
 * from that length.
 */
package norsatra.com.norsatra

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.views.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Before
    fun setUp() {
        // Host.api is read only for what its initialization does; the value is dropped.
        Host.api
        // StreamingService.mediaPlayer is reached through the class, so without this a player left
        // by an earlier test would still be there.
        Reproduccion.sinReproducir()
    }

    /**
     * Holds every controller abrir builds, so cerrar can take all of them down even when a test
     * opens two.
     */
    private val abiertos = ArrayList<ActivityController<PlayerView>>()

    /** The player as the mini player opens it when not live. */
    private fun abrir(): PlayerView = Robolectric.buildActivity(PlayerView::class.java, Intent().putExtra("otroArticulo", false)).setup().also { abiertos.add(it) }.get()

    /** Each player is closed, taking its loading dialog with it. */
    @After
    fun cerrar() = abiertos.forEach { it.pause().stop().destroy() }

    private fun texto(player: PlayerView, id: Int) = player.findViewById<TextView>(id).text.toString()

    /** Job 14: the on-demand player shows the podcast, steps next and back, pauses and plays, and its seek bar follows the service. */
    @Test
    fun onDemandPlayerStepsPausesAndFollowsTheService() {
        val lista = Reproduccion.seccion("1/12")
        Reproduccion.lista(lista, 0)
        SingletonHandler.getInstance().cargarProgramaVivo(lista[0].programa)
        val player = abrir()
        val anterior = player.findViewById<View>(R.id.reproductor_anterior)
        val siguiente = player.findViewById<View>(R.id.reproductor_siguiente)
        assertEquals(lista[0].titulo, texto(player, R.id.player_resumen))
        // At position 0 there is nothing before, so the previous button is hidden.
        assertEquals(View.GONE, anterior.visibility)

        siguiente.performClick()
        // Taken right after the click, this is the loading dialog shown while the next item
        // starts; it is checked below to be dismissed once the service plays.
        val carga = ShadowDialog.getLatestDialog()
        assertEquals(lista[1].titulo, texto(player, R.id.player_resumen))
        assertEquals(View.VISIBLE, anterior.visibility)
        assertEquals(View.GONE, siguiente.visibility)
        // servicio drains the queue of started services, so this is the start the click asked for;
        // the !! fails the test if there is none.
        val inicio = Reproduccion.servicio()!!
        assertEquals(lista[1].source_mp3, inicio.getStringExtra("url"))
        Reproduccion.sonar(inicio, 200000)
        assertTrue(shadowOf(carga).hasBeenDismissed())
        val barra = player.findViewById<SeekBar>(R.id.reproductor_progreso)
        // 200000 ms is 200 seconds, so the bar counts in seconds.
        assertEquals(200, barra.max)
        // One second of main-looper time lets one progress update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, barra.progress)
        assertEquals("0:01", texto(player, R.id.seek_tiempo_reproduciendo))
        // The remaining time is 200 − 1 = 199 s, shown as minutes and two-digit seconds after a
        // minus sign.
        assertEquals("-3:19", texto(player, R.id.seek_tiempo_final))

        player.findViewById<View>(R.id.reproductor_pausa).performClick()
        assertFalse(StreamingService.mediaPlayer!!.isPlaying)
        player.findViewById<View>(R.id.reproductor_play).performClick()
        assertTrue(StreamingService.mediaPlayer!!.isPlaying)
        // After play, the title of the item at position 1 is kept under tituloActivo.
        assertEquals(lista[1].titulo, player.getSharedPreferences("Preferencias", 0).getString("tituloActivo", ""))

        anterior.performClick()
        assertEquals(lista[0].titulo, texto(player, R.id.player_resumen))
        assertEquals(View.GONE, anterior.visibility)
        assertEquals(View.VISIBLE, siguiente.visibility)
        assertEquals(lista[0].source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
    }

    /** Previous and next, from the notification or the buttons, stay inside the list and step over an item without audio. */
    @Test
    fun stepsStayInsideTheListAndSkipItemsWithoutAudio() {
        // Record 1 of this section has an empty source_mp3, while record 0 has audio.
        val (audio, video) = Reproduccion.seccion("4/41").let { it[0] to it[1] }
        Reproduccion.lista(arrayListOf(audio, video), 0)
        var player = abrir()
        // The receiver's previous acts at position 0, where there is nothing before; idle delivers
        // the broadcast.
        player.sendBroadcast(Intent("ACTION_ANT"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, Reproduccion.posicion())
        // The only item after the audio has no mp3, so next is expected to stay on the audio and
        // start it again.
        player.findViewById<View>(R.id.reproductor_siguiente).performClick()
        assertEquals(audio.titulo, texto(player, R.id.player_resumen))
        assertEquals(audio.source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))

        // Reversed, with the audio last: next has nowhere to go, and previous steps over the item
        // without audio.
        Reproduccion.lista(arrayListOf(video, audio), 1)
        player = abrir()
        player.sendBroadcast(Intent("ACTION_SIG"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, Reproduccion.posicion())
        player.findViewById<View>(R.id.reproductor_anterior).performClick()
        assertEquals(audio.source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
    }

    /** PlayerView's time format (formateoTiempo) for the elapsed and remaining time of the seek bar. */
    @Test
    fun seekBarTimeFormat() {
        val lista = Reproduccion.seccion("1/12")
        Reproduccion.lista(lista, 0)
        // Registers a length of 4000000 ms (4000 s, or 66:40) for the mp3, so prepare succeeds
        // without the service.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lista[0].source_mp3), ShadowMediaPlayer.MediaInfo(4000000, 0))
        StreamingService.mediaPlayer = MediaPlayer().apply { setDataSource(lista[0].source_mp3); prepare() }
        val player = abrir()
        val barra = player.findViewById<SeekBar>(R.id.reproductor_progreso)
        // Setting progress fires the bar's change listener, which is expected to rewrite both
        // labels.
        fun tiempos(segundos: Int): String {
            barra.progress = segundos
            return texto(player, R.id.seek_tiempo_reproduciendo) + " " + texto(player, R.id.seek_tiempo_final)
        }
        // 4000 − 7 = 3993 s, shown as 66:33; minutes are never folded into hours.
        assertEquals("0:07 -66:33", tiempos(7))
        assertEquals("0:10 -66:30", tiempos(10))
        assertEquals("1:00 -65:40", tiempos(60))
        // 3725 s is 62 × 60 + 5, and 4000 − 3725 = 275 s, shown as 4:35.
        assertEquals("62:05 -4:35", tiempos(3725))
    }
}
