/*
 * Runs MainView under Robolectric against the local API server. It checks the advertising banner's
 * timing and single showing, the offline error with its retry row, and back navigation from an
 * article to the home row. It also checks that AppClosed stops live playback when the task is
 * removed.
 */
package norsatra.com.norsatra

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer.ExoPlayer
import norsatra.com.norsatra.models.EnumTipos
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.models.SingletonHorarios
import norsatra.com.norsatra.services.AppClosed
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.InicioView
import norsatra.com.norsatra.views.MainView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainViewTest {

    /**
     * A getter, so each use fetches the main looper's shadow afresh.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        Host.api
    }

    private fun abrirMain(): MainView {
        val main = Robolectric.setupActivity(MainView::class.java)
        // Waits for the live program's name, so MainView's loads have been answered.
        Host.esperar { main.findViewById<TextView>(R.id.mini_player_programa).text.isNotEmpty() }
        return main
    }

    @Test
    fun bannerShowsOnce10SecondsAfterStartOpensItsLinkAndCloses() {
        // The flag is reset before the first MainView; the second, opened without resetting it,
        // must show no banner.
        SingletonHorarios.getInstance().cargarPublicidad(false)
        val main = abrirMain()
        // The banner's link comes from the API and is waited for before time is advanced.
        Host.esperar { main.linkPublicidad.isNotEmpty() }
        looper.idleFor(Duration.ofSeconds(9))
        // At 9 seconds the latest dialog still has no banner image; one second later the banner is
        // showing.
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.banner_imagen))
        looper.idleFor(Duration.ofSeconds(1))
        val banner = ShadowDialog.getLatestDialog()
        assertTrue(banner.isShowing)
        // Cleared, so the next started activity is the one opened by the banner tap.
        shadowOf(main).clearNextStartedActivities()
        banner.findViewById<View>(R.id.banner_imagen).performClick()
        val enlace = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, enlace.action)
        assertEquals("https://tienda.example/promo", enlace.dataString)
        banner.findViewById<View>(R.id.banner_cerrar).performClick()
        assertFalse(banner.isShowing)

        val otra = abrirMain()
        Host.esperar { otra.linkPublicidad.isNotEmpty() }
        looper.idleFor(Duration.ofSeconds(10))
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.banner_imagen))
    }

    @Test
    fun offlineMainViewShowsTheInternetErrorAndItsRetryRowReloads() {
        val gestor = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be given back before the retry.
        val red = gestor.activeNetworkInfo
        val conexion = shadowOf(gestor)
        // A null active network makes the app see no connection.
        conexion.setActiveNetworkInfo(null)
        val main = Robolectric.setupActivity(MainView::class.java)
        // The error dialog is already showing when setup returns.
        val error = ShadowDialog.getLatestDialog()
        assertTrue(error.isShowing)
        assertEquals(main.getString(R.string.error_internet), error.findViewById<TextView>(R.id.error_texto).text.toString())
        val reintentar = main.findViewById<View>(R.id.main_volver_a_cargar)
        assertEquals(View.VISIBLE, reintentar.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.mini_player_en_vivo).visibility)

        // The network comes back first, so the retry's loads succeed and the row hides.
        conexion.setActiveNetworkInfo(red)
        reintentar.performClick()
        Host.esperar { reintentar.visibility == View.GONE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mini_player_en_vivo).visibility)
        assertTrue(main.findViewById<TextView>(R.id.mini_player_programa).text.isNotEmpty())
    }

    @Test
    fun backFromAnArticleOpenedInHomeReturnsToHomeAtItsRow() {
        val main = abrirMain()
        fun contenido() = main.supportFragmentManager.findFragmentById(R.id.content_frame)
        Host.esperar { contenido()?.view?.findViewById<RecyclerView>(R.id.inicio_recycler)?.adapter != null }
        val lista = contenido()!!.view!!.findViewById<RecyclerView>(R.id.inicio_recycler)
        // View types equal EnumTipos ordinals, so this finds the first DESTACADAS row.
        val fila = (0 until lista.adapter!!.itemCount).first { lista.adapter!!.getItemViewType(it) == EnumTipos.DESTACADAS.ordinal }
        lista.scrollToPosition(fila)
        // The holder only exists once the scrolled position has been laid out.
        Host.esperar { lista.findViewHolderForAdapterPosition(fila) != null }
        lista.findViewHolderForAdapterPosition(fila)!!.itemView.findViewById<View>(R.id.layout_articulo).performClick()
        looper.idle()
        assertTrue(contenido() is ArticuloView)

        main.onBackPressed()
        looper.idle()
        assertTrue(contenido() is InicioView)
        // Home comes back with its scrollTo argument set to the row, while the stored scrollTo is
        // 0, not the -1 default, so it was written.
        assertEquals(fila, contenido()!!.arguments!!.getInt("scrollTo"))
        assertEquals(0, main.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getInt("scrollTo", -1))
        assertTrue(main.findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(0).isChecked)
    }

    @Test
    fun closingFromRecentsStopsLivePlaybackAndItsNotification() {
        SingletonHandler.getInstance().borrarExoPlayer()
        // Both holders of a player are cleared, so the play tap makes a new one.
        StreamingService.mediaPlayer = null
        val main = abrirMain()
        // MainView starts AppClosed when it opens; that intent is reused to build the service.
        val inicio = shadowOf(main).allStartedServices.first { it.component!!.className == AppClosed::class.java.name }
        main.findViewById<View>(R.id.menu_play).performClick()
        val player = SingletonHandler.getInstance().obtenerExoPlayer()
        assertTrue(player.playWhenReady)
        val notificaciones = shadowOf(main.getSystemService(NotificationManager::class.java))
        // Notification 200 must exist once live play starts, so that onTaskRemoved has something
        // to cancel.
        assertNotNull(notificaciones.getNotification(200))

        val servicio = Robolectric.buildService(AppClosed::class.java, inicio).create().startCommand(0, 1).get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each call removes one stopped service; draining them makes the next one read come from
        // onTaskRemoved.
        while (app.nextStoppedService != null) Unit
        servicio.onTaskRemoved(Intent(main, MainView::class.java))
        assertNull(SingletonHandler.getInstance().obtenerExoPlayer())
        assertEquals(ExoPlayer.STATE_RELEASED, player.playbackState)
        assertEquals(StreamingService::class.java.name, app.nextStoppedService.component!!.className)
        assertNull(notificaciones.getNotification(200))
        assertNull(SingletonHandler.getInstance().obtenerNotificacionVivo())
        assertTrue(shadowOf(servicio).isStoppedBySelf)
    }
}
