/*
 * Unit checks, under Robolectric, of how SingletonHandler merges pages of contents and search
 * results, and of how many lines each list adapter gives the bajada for a given title length.
 */
package norsatra.com.norsatra

import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import norsatra.com.norsatra.adapters.AdapterBusqueda
import norsatra.com.norsatra.adapters.AdapterContenidos
import norsatra.com.norsatra.adapters.AdapterInicio
import norsatra.com.norsatra.models.EnumTipos
import norsatra.com.norsatra.models.InicioDataSet
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the lists rest on: SingletonHandler's stored pages, and the bajada's line budget in list rows. */
@RunWith(RobolectricTestRunner::class)
class ListadosTest {
    private val programa = Programas.Programa("1", "P", "", "", "", ArrayList(), "", "", "", "", "", true)

    /**
     * Only id and title vary; the title's length is what decides the bajada's lines.
     */
    private fun podcast(id: String, titulo: String = "") =
            Podcasts.Podcast(id, titulo, "bajada", "", "", programa, Podcasts.Seccion("", ""), Podcasts.MediaContenido("", "", "", ""), "", "", "")

    private fun Podcasts.ids() = records.map { it.id }

    @Test
    fun contenidosSeAgreganOReemplazanYLaBusquedaSeAcumulaHastaBorrarse() {
        val s = SingletonHandler.getInstance()
        s.borrarListaContenidos()
        s.cargarListaContenidos(Podcasts(2, arrayListOf(podcast("1"), podcast("2"))))
        // Pages append their records and the last page's totPage is kept: [1,2] with 2, then [3]
        // with 3, gives [1,2,3] and 3.
        s.cargarListaContenidos(Podcasts(3, arrayListOf(podcast("3"))))
        assertEquals(listOf("1", "2", "3"), s.obtenerListaContenidos().ids())
        assertEquals(3, s.obtenerListaContenidos().totPage)
        val vacia = Podcasts(0, ArrayList())
        // A page with no records replaces the stored object itself instead of appending.
        s.cargarListaContenidos(vacia)
        assertSame(vacia, s.obtenerListaContenidos())

        s.borrarListaBusqueda()
        s.cargarBusqueda(Podcasts(2, arrayListOf(podcast("4"))))
        s.cargarBusqueda(Podcasts(2, arrayListOf(podcast("5"))))
        // Search pages append too, but an empty page changes neither the records nor totPage.
        s.cargarBusqueda(Podcasts(2, ArrayList()))
        assertEquals(listOf("4", "5"), s.obtenerBusqueda().ids())
        assertEquals(2, s.obtenerBusqueda().totPage)
        s.borrarListaBusqueda()
        assertEquals(emptyList<String>(), s.obtenerBusqueda().ids())
        assertEquals(0, s.obtenerBusqueda().totPage)
    }

    /** The bajada's maxLines in each row of the adapter, as bound in a list. */
    private fun <VH : RecyclerView.ViewHolder> lineas(adapter: RecyclerView.Adapter<VH>, bajada: Int) = (0 until adapter.itemCount).map {
        // A fresh holder per position, of that position's view type, so nothing from an earlier
        // bind carries over.
        val fila = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(it))
        adapter.bindViewHolder(fila, it)
        fila.itemView.findViewById<TextView>(bajada).maxLines
    }

    @Test
    fun laBajadaTieneLasLineasQueElTituloDeja() {
        val app = RuntimeEnvironment.getApplication()
        // Lengths sit on each side of the limits 60, 70, 90 and 105.
        val largos = listOf(29, 34, 59, 60, 69, 70, 89, 90, 104, 105)
        fun filasInicio(tipo: EnumTipos) = AdapterInicio(app, ArrayList(largos.map { InicioDataSet(tipo = tipo, titulo = "x".repeat(it)) }))
        // Program rows keep one line up to 59 characters and none from 60; box rows keep one up to
        // 69, two from 70 to 104, and none at 105.
        assertEquals(listOf(1, 1, 1, 0, 0, 0, 0, 0, 0, 0), lineas(filasInicio(EnumTipos.PROGRAMA), R.id.inicio_programa_bajada))
        assertEquals(listOf(1, 1, 1, 1, 1, 2, 2, 2, 2, 0), lineas(filasInicio(EnumTipos.BOXS), R.id.inicio_box_bajada))
        val podcasts = ArrayList(largos.map { podcast("", "x".repeat(it)) })
        // Contents rows follow the box limits; search rows give one line up to 59, two from 60 to
        // 89, and none from 90.
        assertEquals(listOf(1, 1, 1, 1, 1, 2, 2, 2, 2, 0), lineas(AdapterContenidos(app).apply { add(podcasts) }, R.id.busqueda_bajada))
        assertEquals(listOf(1, 1, 1, 2, 2, 2, 2, 0, 0, 0), lineas(AdapterBusqueda(app).apply { add(podcasts) }, R.id.busqueda_bajada))
    }

    @Test
    fun unaFilaRecicladaNoConservaLaFechaAnterior() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = AdapterInicio(app, arrayListOf(InicioDataSet(tipo = EnumTipos.TOP, fecha = "13/03/2024"), InicioDataSet(tipo = EnumTipos.TOP)))
        val fila = adapter.createViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        // Both rows are bound into one holder, so the second, which has no date, must clear the
        // first's text.
        val fechas = (0..1).map { adapter.bindViewHolder(fila, it); fila.itemView.findViewById<TextView>(R.id.inicio_fecha).text.toString() }
        assertEquals(listOf("13 mar 2024", ""), fechas)
    }
}
