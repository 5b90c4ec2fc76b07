/*
 * Drives the app through its main screens under Robolectric. The intent the splash activity starts
 * is used to launch MainView, and then clicks on menu items and on list rows move between the
 * fragments in content_frame. After each move, pantalla hands a readiness check to Host.esperar,
 * prints the header, the mini player and the visible texts of each list row, and saves a PNG of
 * the window. For most screens, ready means the expected fragment class is showing a RecyclerView
 * that has rows, found by a depth-first search over the visible views. Every helper reads main,
 * which is set only after the splash step.
 */
package norsatra.com.norsatra

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import norsatra.com.norsatra.views.ArticuloView
import norsatra.com.norsatra.views.BusquedaView
import norsatra.com.norsatra.views.InicioView
import norsatra.com.norsatra.views.ListasView
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.NotificacionesView
import norsatra.com.norsatra.views.PortadaProgramaView
import norsatra.com.norsatra.views.ProgramasView
import norsatra.com.norsatra.views.SplashView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (`mvn -B -q -Pstart test`): the app as a person first uses it, hosted by Robolectric against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    private lateinit var main: MainView

    @Test
    fun start() {
        println("API stand-in: " + Host.api.baseUrl())
        val splash = Robolectric.buildActivity(SplashView::class.java).setup().visible().get()
        var siguiente: Intent? = null
        // The splash hands off through a started activity. The condition holds once Robolectric
        // has recorded that intent, and the same intent, extras included, then launches MainView.
        Host.esperar { siguiente = shadowOf(splash).nextStartedActivity; siguiente != null }
        main = Robolectric.buildActivity(MainView::class.java, siguiente).setup().visible().get()
        pantalla("inicio") { hay(InicioView::class.java) }

        main.findViewById<View>(R.id.menu_programas).performClick()
        pantalla("programas") { hay(ProgramasView::class.java) }
        // filas() is not null here because the previous pantalla waited for rows. Row 0 opens the
        // first program's cover, and row 0 of that cover then opens an article.
        filas()!!.getChildAt(0).findViewById<View>(R.id.layout_programa).performClick()
        pantalla("portada") { hay(PortadaProgramaView::class.java) }
        filas()!!.getChildAt(0).findViewById<View>(R.id.layout_inicio_programa).performClick()
        pantalla("articulo") { fragmento() is ArticuloView }

        main.findViewById<View>(R.id.menu_vivo).performClick()
        // Live counts as ready at once, so its capture shows whatever is drawn right after the
        // click.
        pantalla("vivo") { true }
        main.findViewById<View>(R.id.menu_listas).performClick()
        pantalla("listas") { hay(ListasView::class.java) }
        main.findViewById<View>(R.id.menu_buscar).performClick()
        // The search view exists only once BusquedaView is current. Submitting the query with true
        // runs the search, and pantalla then waits for result rows.
        Host.esperar { fragmento() is BusquedaView }
        fragmento()!!.view!!.findViewById<SearchView>(R.id.search).setQuery("entrevista", true)
        pantalla("buscar") { hay(BusquedaView::class.java) }
        main.findViewById<View>(R.id.campana_notificaciones).performClick()
        pantalla("notificaciones") { hay(NotificacionesView::class.java) }
    }

    /**
     * A screen that is still loading, or whose list is empty, fails this check, so the wait goes
     * on.
     */
    private fun hay(vista: Class<*>) = vista.isInstance(fragmento()) && filas() != null

    private fun fragmento(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.content_frame)

    /** The shown list of the current screen, once it has rows. */
    private fun filas(): RecyclerView? = fragmento()?.view?.let { buscarLista(it) }

    /**
     * Hidden subtrees are skipped. An empty RecyclerView gives null instead of ending the search,
     * so a later sibling list that has rows can still be found.
     */
    private fun buscarLista(v: View): RecyclerView? = when {
        !v.isShown -> null
        v is RecyclerView -> if (v.childCount > 0) v else null
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { buscarLista(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Texts come in depth-first order, trimmed, with blanks dropped. For example, a row with a
     * title and an empty subtitle yields one string.
     */
    private fun textos(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().trim()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A dash marks a header or mini player that is not shown.
     */
    private fun texto(id: Int): String = main.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "-" }

    /** Waits until the screen is ready, then prints it and saves its PNG. */
    private fun pantalla(nombre: String, listo: () -> Boolean) {
        Host.esperar(listo)
        println("== $nombre")
        println("header: " + texto(R.id.header_titulo) + "   mini player: " + texto(R.id.mini_player_programa))
        val filas = filas()
        if (filas != null) for (i in 0 until filas.childCount) println("  " + textos(filas.getChildAt(i)).joinToString(" | "))
        else println("  " + textos(fragmento()!!.view!!).joinToString(" | "))
        png(nombre)
    }

    private fun png(nombre: String) {
        val raiz = main.window.decorView
        val archivo = File("target/start/$nombre.png")
        try {
            // The bitmap takes the decor view's laid-out size. Any failure here is printed instead
            // of failing the run.
            val bitmap = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
            raiz.draw(Canvas(bitmap))
            archivo.parentFile.mkdirs()
            archivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  saved $archivo")
        } catch (e: Throwable) {
            println("  no PNG (native graphics cannot draw here: $e)")
        }
    }
}
