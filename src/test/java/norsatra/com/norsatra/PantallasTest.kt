/*
 * Walks through the app's screens from a real MainView on a 360 by 640 dp screen, against the
 * local API server. It covers home rows, refresh and retry; programs and a program's cover; paged
 * contents and their playback; lists; paged search; notifications; screens left before their
 * answer; and screens loaded without network. Helpers lay the window out before every lookup,
 * because list rows only exist for laid-out positions. Every wait goes through Host.esperar, which
 * runs the main looper until the condition holds or ten seconds pass.
 */
package norsatra.com.norsatra

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToastPresenter
import norsatra.com.norsatra.broadcastreceiver.NotificacionBroadcast
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.BusquedaView
import norsatra.com.norsatra.views.ContenidosView
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.PortadaProgramaView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** Jobs 4, 5, 6, 7, 9, 10 and 11, each tapped through from MainView as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class PantallasTest {
    private lateinit var main: MainView

    @Before
    fun setUp() {
        Host.api
        main = Robolectric.setupActivity(MainView::class.java)
        // Home is ready once its list has any row.
        Host.esperar { filas(R.id.inicio_recycler) > 0 }
    }

    /** Lays the window out at the screen's size and returns the list with that id. */
    private fun lista(id: Int): RecyclerView? {
        val dm = main.resources.displayMetrics
        // Measuring and laying out the whole window at the exact screen size makes the
        // RecyclerView create holders for the visible positions.
        main.window.decorView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY))
        main.window.decorView.layout(0, 0, dm.widthPixels, dm.heightPixels)
        return main.findViewById(id)
    }

    /**
     * 0 while the list or its adapter is absent, so waits can poll before the screen exists.
     */
    private fun filas(id: Int) = lista(id)?.adapter?.itemCount ?: 0

    private fun fila(id: Int, pos: Int): View {
        // Scrolls, then lays out again through the second lista call, so the holder for pos
        // exists; !! fails otherwise.
        lista(id)!!.scrollToPosition(pos)
        return lista(id)!!.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Reads every row in turn, scrolling to each, so rows beyond the screen are included.
     */
    private fun textos(id: Int, texto: Int) = (0 until filas(id)).map { (fila(id, it).findViewById<TextView>(texto)).text.toString() }

    private fun texto(id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * performClick is true only when a click listener ran, so a tap on a view with no listener
     * fails.
     */
    private fun tocar(id: Int) = assertTrue(main.findViewById<View>(id).performClick())

    private fun actual() = main.supportFragmentManager.findFragmentById(R.id.content_frame)

    /**
     * Removes the returned intent, so successive calls yield successive started activities.
     */
    private fun abierta(): Intent = shadowOf(main).nextStartedActivity

    private fun ejecutar() = main.supportFragmentManager.executePendingTransactions()

    /** Puts the fragment in the content frame as MainView's cargarFragment does. */
    private fun cargar(fragment: android.support.v4.app.Fragment) {
        main.supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        // Executing at once gives the fragment its view before the caller looks for it.
        ejecutar()
    }

    /** Runs bloque with no network, then gives the network back. */
    private fun sinRed(bloque: () -> Unit) {
        val gestor = main.getSystemService(ConnectivityManager::class.java)
        // Kept so the same network can be put back after bloque.
        val red = gestor.activeNetworkInfo
        shadowOf(gestor).setActiveNetworkInfo(null)
        bloque()
        shadowOf(gestor).setActiveNetworkInfo(red)
    }

    @Test
    fun inicioConSusFilasRefrescoYReintento() {
        // Row types of all 17 home rows, in order; the last, type 7, is the footer used below.
        val tipos = (0 until filas(R.id.inicio_recycler)).map { lista(R.id.inicio_recycler)!!.getChildViewHolder(fila(R.id.inicio_recycler, it)).itemViewType }
        assertEquals(listOf(0, 0, 1, 2, 2, 2, 3, 4, 4, 4, 5, 5, 6, 6, 6, 6, 7), tipos)
        fila(R.id.inicio_recycler, 16).findViewById<View>(R.id.footer_facebook).performClick()
        // The footer button opens the page given by the API.
        assertEquals("https://www.facebook.com/radioejemplo", abierta().dataString)
        // The gestures are sent to the SwipeRefreshLayout from y 10 to 500, a pull far enough to
        // start refreshing, with the list first brought to row 0.
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // A pull down the list; Robolectric runs the spinner's animation but draws nothing, so the
        // frame that ends it (View.onAnimationEnd, where the listener is told) is played by hand.
        val deslizar = {
            fila(R.id.inicio_recycler, 0)
            for ((accion, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f))
                swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, 100f, y, 0))
            assertTrue(swipe.isRefreshing)
            val circulo = (0 until swipe.childCount).map { swipe.getChildAt(it) }.first { it !is RecyclerView }
            circulo.javaClass.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(circulo)
        }
        // The refresh swaps in a new adapter, so the wait compares it by identity with the old
        // one.
        val antes = lista(R.id.inicio_recycler)!!.adapter
        deslizar()
        Host.esperar { lista(R.id.inicio_recycler)!!.adapter !== antes }
        // Still 17 rows after the refresh, so reloading does not add duplicates.
        assertEquals(17, filas(R.id.inicio_recycler))
        val red = main.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val cm = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)
        deslizar()
        // Offline, a pull leaves the retry row showing.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.inicio_volver_a_cargar).visibility)
        cm.setActiveNetworkInfo(red)
        tocar(R.id.inicio_volver_a_cargar)
        // The retry row hides once the reload has been answered, and the list is back to 17 rows.
        Host.esperar { main.findViewById<View>(R.id.inicio_volver_a_cargar).visibility == View.GONE }
        assertEquals(17, filas(R.id.inicio_recycler))
    }

    @Test
    fun programasPublicadosAbrenSuPortada() {
        tocar(R.id.menu_programas)
        Host.esperar { filas(R.id.programas_recycler) > 0 }
        // Rows list the four published programs in this order.
        assertEquals(listOf("Despierta Temprano", "Tarde de Radio", "Noche Abierta", "Deporte Total"), textos(R.id.programas_recycler, R.id.nombre_programa))
        fila(R.id.programas_recycler, 1).findViewById<View>(R.id.layout_programa).performClick()
        // The cover's header shows the tapped program's name.
        Host.esperar { actual() is PortadaProgramaView }
        assertEquals("Tarde de Radio", texto(R.id.header_titulo))
    }

    @Test
    fun portadaDelProgramaDesdeElInicio() {
        // Row 12, of type 6, has the footer that opens a program's cover.
        fila(R.id.inicio_recycler, 12).findViewById<View>(R.id.programa_layout_footer).performClick()
        // The cover fragment appears before its list's rows, so both are waited for.
        Host.esperar { actual() is PortadaProgramaView && filas(R.id.listado_recycler) > 0 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.portada_general).visibility)
        assertEquals("Despierta Temprano", texto(R.id.header_titulo))
        // Staff names are joined with a spaced middle dot.
        assertEquals("Ana Pereira \u00b7 Luis Gomez", texto(R.id.portada_staff))
        assertEquals(listOf("Entrevistas", "Columnas", "Musica en vivo"), textos(R.id.listado_recycler, R.id.programa_nombre))
        tocar(R.id.portada_facebook)
        assertEquals("https://www.facebook.com/despiertatemprano", abierta().dataString)
        // The messaging package is installed first; the contact button then starts an intent with
        // a jid extra.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        tocar(R.id.portada_whatsapp)
        assertEquals("59899000001@s.whatsapp.net", abierta().getStringExtra("jid"))
        tocar(R.id.portada_correo)
        // The mail button starts a chooser; the mail intent is in its EXTRA_INTENT, with the
        // address first in EXTRA_EMAIL.
        val correo = abierta().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("despierta@radio.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun contenidosDeUnaSeccionPaginadosYReproducidos() {
        SingletonHandler.getInstance().cargarSeccion("")
        tocar(R.id.menu_programas)
        Host.esperar { filas(R.id.programas_recycler) > 0 }
        fila(R.id.programas_recycler, 0).findViewById<View>(R.id.layout_programa).performClick()
        Host.esperar { actual() is PortadaProgramaView && filas(R.id.listado_recycler) > 0 }
        fila(R.id.listado_recycler, 0).findViewById<View>(R.id.programa_layout_footer).performClick()
        // A section opens on a first page of 5 rows.
        Host.esperar { actual() is ContenidosView && filas(R.id.listado_recycler) == 5 }
        assertEquals("Entrevistas", texto(R.id.subprograma_seccion))
        val nested = main.findViewById<NestedScrollView>(R.id.nested)
        // Scrolling the NestedScrollView to its bottom asks for the next page, which brings the
        // list to 7.
        nested.scrollTo(0, 100000)
        Host.esperar { filas(R.id.listado_recycler) == 7 }
        assertEquals("Entrevista con una luthier", textos(R.id.listado_recycler, R.id.busqueda_resumen)[6])
        tocar(R.id.contenidos_play)
        // Pops every started service and keeps the last, the one the play tap started.
        val servicio = generateSequence { shadowOf(main.application).nextStartedService }.last()
        assertEquals(StreamingService::class.java.name, servicio.component!!.className)
        // The URL is the API's base with /api/ replaced by the media path, so it follows whatever
        // port the server took.
        assertEquals(Host.api.baseUrl().replace("/api/", "/media/107.mp3"), servicio.getStringExtra("url"))
        assertEquals("Entrevista con una cantante", texto(R.id.mini_player_programa_no_vivo))
        // The loading dialog stays until the service reports the track ready.
        assertTrue(ContenidosView.dialog!!.isShowing)
        main.sendBroadcast(Intent("ACTION_SEEK"))
        Host.esperar { !ContenidosView.dialog!!.isShowing }
        // Next, from the notification, plays the second row shown.
        NotificacionBroadcast().onReceive(main, Intent("ACTION_SIG"))
        assertEquals(Host.api.baseUrl().replace("/api/", "/media/106.mp3"), Reproduccion.servicio()!!.getStringExtra("url"))
    }

    @Test
    fun listasAbrenSusContenidos() {
        tocar(R.id.menu_listas)
        Host.esperar { filas(R.id.programas_recycler) > 0 }
        // Three list names, in this order; the third opens ContenidosView titled with its name and
        // showing its four contents.
        assertEquals(listOf("Lo mas escuchado", "Para el fin de semana", "Voces de la ciudad"), textos(R.id.programas_recycler, R.id.lista_nombre))
        fila(R.id.programas_recycler, 2).findViewById<View>(R.id.layout_lista).performClick()
        Host.esperar { actual() is ContenidosView && filas(R.id.listado_recycler) > 0 }
        assertEquals("Voces de la ciudad", texto(R.id.subprograma_seccion))
        assertEquals(listOf("Cronica del puerto", "Entrevista con un panadero", "Entrevista con una luthier", "Columna de economia"), textos(R.id.listado_recycler, R.id.busqueda_resumen))
    }

    @Test
    fun busquedaPaginadaYSinResultados() {
        // Search pages accumulate in SingletonHandler, so earlier results are cleared first.
        SingletonHandler.getInstance().borrarListaBusqueda()
        tocar(R.id.menu_buscar)
        Host.esperar { main.findViewById<SearchView>(R.id.search) != null }
        // setQuery with submit true runs the search as if the user sent it.
        main.findViewById<SearchView>(R.id.search).setQuery("Entrevista", true)
        // 5 rows on the first page; scrolling the list to the end brings the second page, 7 in
        // all.
        Host.esperar { filas(R.id.busqueda_recycler) == 5 }
        lista(R.id.busqueda_recycler)!!.scrollBy(0, 100000)
        Host.esperar { filas(R.id.busqueda_recycler) == 7 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.buscar_no_se_han_encontrado).visibility)
        main.findViewById<SearchView>(R.id.search).setQuery("zzz", true)
        // A search with no results shows the not-found message and empties the list.
        Host.esperar { main.findViewById<View>(R.id.buscar_no_se_han_encontrado).visibility == View.VISIBLE }
        assertEquals(0, filas(R.id.busqueda_recycler))
        // A text with a space pages as well.
        main.findViewById<SearchView>(R.id.search).setQuery("Entrevista con", true)
        Host.esperar { filas(R.id.busqueda_recycler) == 5 }
        lista(R.id.busqueda_recycler)!!.scrollBy(0, 100000)
        Host.esperar { filas(R.id.busqueda_recycler) == 7 }
    }

    /**
     * The toast shadow gives a text toast a view; the first notification has an article to open,
     * while the second only shows a toast.
     */
    @Test
    @Config(shadows = [ToastDeTexto::class])
    fun notificacionesAbrenElArticuloOAvisan() {
        tocar(R.id.campana_notificaciones)
        Host.esperar { filas(R.id.programas_recycler) > 0 }
        assertEquals(listOf("Nueva columna de tecnologia", "Este sabado transmitimos la final, desde el estadio", "Escucha la entrevista con una cantante", "Gracias por escucharnos"),
                textos(R.id.programas_recycler, R.id.notificacion_texto))
        fila(R.id.programas_recycler, 1).findViewById<View>(R.id.notificacion_layout).performClick()
        assertEquals("No hay mas información para mostrar", ShadowToast.getTextOfLatestToast())
        fila(R.id.programas_recycler, 0).findViewById<View>(R.id.notificacion_layout).performClick()
        Host.esperar { actual() is ArticuloView }
        assertEquals("Columna de tecnologia", texto(R.id.articulo_titulo))
    }

    /** Opens a screen, leaves it before the stand-in answers and opens it again: the late answer finds no view. */
    private fun dejarYVolver(lista: Int, abrir: () -> Unit, salir: () -> Unit) {
        // Each step's pending fragment work is executed at once, so the first request is still
        // unanswered when the screen is left and opened again.
        abrir()
        ejecutar()
        salir()
        ejecutar()
        abrir()
        // Passes only if the reopened screen gets rows while the first answer arrives after its
        // view is gone.
        Host.esperar { filas(lista) > 0 }
    }

    @Test
    fun pantallasDejadasAntesDeSuRespuesta() {
        dejarYVolver(R.id.programas_recycler, { tocar(R.id.campana_notificaciones) }, { main.onBackPressed() })
        SingletonHandler.getInstance().cargarListaProgramas(Programas(ArrayList()))
        dejarYVolver(R.id.programas_recycler, { tocar(R.id.menu_programas) }, { tocar(R.id.menu_inicio) })
        dejarYVolver(R.id.listado_recycler, { fila(R.id.programas_recycler, 0).findViewById<View>(R.id.layout_programa).performClick() }, { main.onBackPressed() })
        // After backing out, the cover's list is waited for again before its first row's footer is
        // tapped.
        dejarYVolver(R.id.listado_recycler, { Host.esperar { filas(R.id.listado_recycler) > 0 }; fila(R.id.listado_recycler, 0).findViewById<View>(R.id.programa_layout_footer).performClick() }, { main.onBackPressed() })
        SingletonHandler.getInstance().cargarListasListas(ArrayList())
        dejarYVolver(R.id.programas_recycler, { tocar(R.id.menu_listas) }, { tocar(R.id.menu_inicio) })
        SingletonHandler.getInstance().obtenerInicio().top.clear()
        dejarYVolver(R.id.inicio_recycler, { tocar(R.id.menu_inicio) }, { tocar(R.id.menu_listas) })
        SingletonHandler.getInstance().borrarListaBusqueda()
        // The search is submitted inside the open step, so leaving for home happens while its
        // answer is pending.
        dejarYVolver(R.id.busqueda_recycler, { tocar(R.id.menu_buscar); ejecutar(); main.findViewById<SearchView>(R.id.search).setQuery("Entrevista", true) }, { tocar(R.id.menu_inicio) })
    }

    @Test
    fun inicioQueVuelveASuVistaNoRepiteFilas() {
        val inicio = actual()!!
        // Detaching and attaching rebuilds the home view on the same fragment; the list must still
        // have 17 rows, not twice as many.
        main.supportFragmentManager.beginTransaction().detach(inicio).commitNow()
        main.supportFragmentManager.beginTransaction().attach(inicio).commitNow()
        assertEquals(17, filas(R.id.inicio_recycler))
    }

    @Test
    fun contenidosSinArgumentosCarganReintentanYPaginan() {
        val s = SingletonHandler.getInstance()
        s.borrarListaContenidos()
        // The contents list holds one stored item when the screen opens.
        s.cargarListaContenidos(Podcasts(1, arrayListOf(podcast())))
        // With no arguments, the id and section for the screen are given through these preference
        // keys.
        main.getSharedPreferences("Preferencias", 0).edit().putString("idBackPressed", "1").putString("seccionBackPressed", "11").commit()
        // Opened offline, the screen shows its retry row.
        sinRed { cargar(ContenidosView()) }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contenidos_volver_a_cargar).visibility)
        tocar(R.id.contenidos_volver_a_cargar)
        // The retry loads the first page of 5 and the screen's layout1 becomes visible; scrolling
        // then brings the second page.
        Host.esperar { filas(R.id.listado_recycler) == 5 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contenidos_layout1).visibility)
        main.findViewById<NestedScrollView>(R.id.nested).scrollTo(0, 100000)
        Host.esperar { filas(R.id.listado_recycler) == 7 }
    }

    @Test
    fun primerasPaginasVaciaYLargaSeMuestranDesdeArriba() {
        // Opened offline with arguments, then given an empty first page directly.
        sinRed { cargar(ContenidosView().apply { arguments = Bundle().apply { putString("id", "1/11"); putString("seccion", "Entrevistas") } }) }
        (actual() as ContenidosView).cargarInformacion(Podcasts(0, ArrayList()))
        // An empty first page still shows the screen's general layout.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contenido_general).visibility)

        SingletonHandler.getInstance().borrarListaBusqueda()
        cargar(BusquedaView())
        (actual() as BusquedaView).cargarInformacion(Podcasts(1, ArrayList(List(30) { podcast() })))
        // A first page of 30 rows must leave the list at its top, position 0.
        assertEquals(0, (lista(R.id.busqueda_recycler)!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun notificacionesSinRedAvisanYReintentan() {
        sinRed {
            tocar(R.id.campana_notificaciones)
            ejecutar()
        }
        // After the offline open the retry row shows, and its tap loads the four notifications.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.programas_volver_a_cargar).visibility)
        tocar(R.id.programas_volver_a_cargar)
        Host.esperar { filas(R.id.programas_recycler) == 4 }
    }

    private fun podcast() = Podcasts.Podcast("1", "Titulo", "bajada", "", "", Programas.Programa("1", "P", "", "", "", ArrayList(), "", "", "", "", "", true),
            Podcasts.Seccion("", ""), Podcasts.MediaContenido("", "", "", ""), "", "", "")
}

/** Host: Android gives a text toast of an app that targets SDK 25 the platform's view; ShadowToast gives none. */
@Implements(Toast::class)
class ToastDeTexto : ShadowToast() {
    /**
     * Falls back to the platform's text toast view when the shadow has none, and stores it so
     * later calls return the same view.
     */
    @Implementation
    override fun getView(): View? = super.getView() ?: ToastPresenter.getTextToastView(RuntimeEnvironment.getApplication(), "").also { setView(it) }
}
