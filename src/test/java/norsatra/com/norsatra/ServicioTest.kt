package norsatra.com.norsatra

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.google.android.exoplayer.ExoPlayer
import norsatra.com.norsatra.broadcastreceiver.NotificacionBroadcast
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServicioTest {
    private val app get() = Reproduccion.app
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun enviados(accion: String) = shadowOf(app).broadcastIntents.filter { it.action == accion }

    @Before
    fun setUp() {
        Host.api
        Reproduccion.sinReproducir()
    }

    /** Job 15: an mp3 plays, its length and progress go out, and at its end the manifest receiver moves to the next article. */
    @Test
    fun playsReportsLengthAndProgressThenMovesToTheNextArticle() {
        val lista = Reproduccion.seccion("1/11")
        Reproduccion.lista(lista, 0)
        SingletonHandler.getInstance().cargarProgramaVivo(lista[0].programa)
        Reproduccion.sonar(Intent(app, StreamingService::class.java).putExtra("url", lista[0].source_mp3), 2500)
        assertTrue(StreamingService.mediaPlayer!!.isPlaying)
        assertEquals(2, enviados("ACTION_SEEK").single().getIntExtra("duracionSegundos", 0))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(1, enviados("ACTION_SEEK_UPDATE").last().getIntExtra("duracionAct", 0))
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(1, Reproduccion.posicion())
        assertSame(lista[1], SingletonHandler.getInstance().obtenerArticuloActual())
        assertEquals(lista[1].source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
    }

    /** Job 16: the notification's stop and play, and a call, pause and resume the live player and then the service. */
    @Test
    fun notificationAndCallsPauseAndResumeBothPlayers() {
        val lista = Reproduccion.seccion("1/11")
        SingletonHandler.getInstance().cargarProgramaVivo(lista[0].programa)
        val vivo = ExoPlayer.Factory.newInstance(1)
        vivo.playWhenReady = true
        SingletonHandler.getInstance().cargarExoPlayer(vivo)
        controles { vivo.playWhenReady }
        SingletonHandler.getInstance().borrarExoPlayer()
        Reproduccion.sonar(Intent(app, StreamingService::class.java).putExtra("url", lista[0].source_mp3), 60000)
        controles { StreamingService.mediaPlayer!!.isPlaying }
    }

    private fun controles(sonando: () -> Boolean) {
        val telefono = shadowOf(app.getSystemService(TelephonyManager::class.java))
        app.sendBroadcast(Intent("ACTION_STOP"))
        looper.idle()
        assertFalse(sonando())
        app.sendBroadcast(Intent("ACTION_PLAY"))
        looper.idle()
        assertTrue(sonando())
        telefono.setCallState(TelephonyManager.CALL_STATE_RINGING, "099000001")
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        looper.idle()
        assertFalse(sonando())
        // The call ends; the platform hands "" as the number when it has none (the shadow would hand null).
        telefono.listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "")
        assertTrue(sonando())
        // Paused by the user, it stays paused after a call.
        app.sendBroadcast(Intent("ACTION_STOP"))
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        looper.idle()
        telefono.listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "")
        assertFalse(sonando())
    }

    /** NotificacionBroadcast's previous and next skip a record with no mp3 and stay put at the ends; StreamingService.obtenerArticulo. */
    @Test
    fun previousAndNextSkipARecordWithNoMp3AndStayPutAtTheEnds() {
        val lista = Reproduccion.seccion("4/41")
        assertEquals("", lista[1].source_mp3)
        Reproduccion.lista(lista, 0)
        fun pulsar(accion: String): Int {
            NotificacionBroadcast().onReceive(app, Intent(accion))
            return Reproduccion.posicion()
        }
        assertEquals(0, pulsar("ACTION_ANT"))
        assertNull(Reproduccion.servicio())
        assertEquals(2, pulsar("ACTION_SIG"))
        assertEquals(lista[2].source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
        assertEquals(2, pulsar("ACTION_SIG"))
        assertNull(Reproduccion.servicio())
        assertEquals(0, pulsar("ACTION_ANT"))
        assertSame(lista[0], SingletonHandler.getInstance().obtenerArticuloActual())
        assertEquals(lista[0].source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
        assertSame(lista[2], StreamingService.obtenerArticulo(app, 2))
        assertNull(StreamingService.obtenerArticulo(app, 1))
        assertEquals(3, Reproduccion.posicion())
        Reproduccion.posicion(0)
        assertNull(StreamingService.obtenerArticulo(app, -1))
        // With no mp3 in the last record, or in the first, there is no next, or no previous.
        Reproduccion.lista(ArrayList(lista.take(2)), 0)
        assertEquals(0, pulsar("ACTION_SIG"))
        Reproduccion.lista(ArrayList(lista.drop(1)), 1)
        assertEquals(1, pulsar("ACTION_ANT"))
        assertNull(Reproduccion.servicio())
    }

    /** A new stream releases the paused player and its progress loop; a stopped service leaves no player to play. */
    @Test
    fun replacedAndStoppedPlayersAreReleased() {
        val lista = Reproduccion.seccion("1/11")
        SingletonHandler.getInstance().cargarProgramaVivo(lista[0].programa)
        Reproduccion.sonar(Intent(app, StreamingService::class.java).putExtra("url", lista[0].source_mp3), 60000)
        val anterior = StreamingService.mediaPlayer!!
        StreamingService.pausarReproductor()
        Reproduccion.sonar(Intent(app, StreamingService::class.java).putExtra("url", lista[1].source_mp3), 60000)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(anterior).state)
        val avisos = enviados("ACTION_SEEK_UPDATE").size
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(avisos + 1, enviados("ACTION_SEEK_UPDATE").size)
        Robolectric.buildService(StreamingService::class.java).create().destroy()
        StreamingService.playReproductor()
        assertFalse(StreamingService.reproduciendo())
    }
}
