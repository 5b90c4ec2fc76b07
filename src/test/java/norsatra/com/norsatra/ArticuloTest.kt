/*
 * Drives the article screen inside a real MainView. It stores a podcast in SingletonHandler and
 * shows ArticuloView, then checks the title and section header and a hit counted by the API. It
 * also checks that the mp3 plays through the service after the live player is released, the share
 * intent, and a video opened by an ACTION_VIEW intent.
 */
package norsatra.com.norsatra

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer.ExoPlayer
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.MainView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticuloTest {

    @Before
    fun setUp() {
        Host.api
        Reproduccion.sinReproducir()
    }

    /** Job 8: an article shows its details, registers a hit, plays its mp3 in the service or opens its video, and shares. */
    @Test
    fun articleShowsRegistersAHitPlaysAndShares() {
        val main = Robolectric.setupActivity(MainView::class.java)
        // Waiting for the home list means MainView's first loads have finished before the content
        // frame is replaced.
        Host.esperar { main.findViewById<RecyclerView>(R.id.inicio_recycler)?.adapter != null }
        // At least two items are needed: the first is played as audio, and the second must open as
        // a video.
        val lista = Reproduccion.seccion("4/41")
        // A row's tap, as AdapterContenidos does it.
        fun abrir(podcast: Podcasts.Podcast): View {
            SingletonHandler.getInstance().cargarArticuloParcial(podcast)
            // commitNow, so the fragment's view exists when it is returned.
            main.supportFragmentManager.beginTransaction().replace(R.id.content_frame, ArticuloView()).commitNow()
            return main.supportFragmentManager.findFragmentById(R.id.content_frame)!!.view!!
        }
        // Read before opening, so the wait below expects exactly one more, e.g. 5 becoming 6.
        val hits = Host.api.hits(lista[0].id)
        val articulo = abrir(lista[0])
        assertEquals(lista[0].titulo, articulo.findViewById<TextView>(R.id.articulo_titulo).text.toString())
        assertEquals(lista[0].seccion.nombre, main.findViewById<TextView>(R.id.header_titulo).text.toString())
        Host.esperar { Host.api.hits(lista[0].id) == hits + 1 }

        // The live player, as MainView makes it, gives way to the article.
        val vivo = ExoPlayer.Factory.newInstance(1)
        SingletonHandler.getInstance().cargarExoPlayer(vivo)
        articulo.findViewById<View>(R.id.articulo_play).performClick()
        // Play must release the live player and take it out of SingletonHandler before the service
        // gets the mp3 URL in its url extra.
        assertNull(SingletonHandler.getInstance().obtenerExoPlayer())
        assertEquals(ExoPlayer.STATE_RELEASED, vivo.playbackState)
        assertEquals(lista[0].source_mp3, Reproduccion.servicio()!!.getStringExtra("url"))
        assertEquals(lista[0].titulo, main.findViewById<TextView>(R.id.mini_player_programa_no_vivo).text.toString())
        // Runs the posted UI work, after which the pause button is visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.menu_pause).visibility)

        articulo.findViewById<View>(R.id.layout_whatsapp).performClick()
        val compartir = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, compartir.action)
        assertEquals("com.whatsapp", compartir.`package`)
        // The shared text is the title and the URL on separate lines.
        assertEquals(lista[0].titulo + "\n" + lista[0].url, compartir.getStringExtra(Intent.EXTRA_TEXT))

        abrir(lista[1]).findViewById<View>(R.id.articulo_play).performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals(lista[1].source_video, video.dataString)
    }
}
