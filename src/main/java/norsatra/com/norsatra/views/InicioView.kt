/*
 * Shows the home screen as one RecyclerView whose rows are built from an Inicio object. When the
 * view is created, it adjusts the host activity's header and loads the live icon into the mini
 * player. It then shows the Inicio cached in SingletonHandler if that has top items; otherwise it
 * opens a loading dialog and asks the presenter for data. On success the callback caches the data
 * and social links, and cargarInformacion flattens it through mapearTodas into dataSet rows.
 * Swipe-to-refresh and the retry layout both reload through callInicioService, and errors show the
 * retry layout plus an error dialog.
 */
package norsatra.com.norsatra.views

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import norsatra.com.norsatra.R
import norsatra.com.norsatra.adapters.AdapterInicio
import norsatra.com.norsatra.interfaces.InicioInterface
import norsatra.com.norsatra.models.EnumTipos
import norsatra.com.norsatra.models.Inicio
import norsatra.com.norsatra.models.InicioDataSet
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.InicioPresenter
import norsatra.com.norsatra.utils.FormatoHandler

class InicioView : Fragment(), InicioInterface.View {

    /**
     * Pixel offset passed with scrollTo. Nothing in this class changes it, so the target row lines
     * up with the list's top edge.
     */
    private var OFFSET = 0
    var dialog: Dialog? = null
    /**
     * Flat list of rows given to AdapterInicio. The mappers append to it, so it is replaced with a
     * new list before each rebuild rather than added to again.
     */
    private var dataSet = ArrayList<InicioDataSet>()
    var presenter: InicioInterface.Presenter? = null
    /**
     * Row index to scroll to after the list is built. It comes from the "scrollTo" argument
     * (default 0) and is reset to 0 on swipe refresh.
     */
    private var scrollTo = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.inicio, container, false)

        // callInicioService dereferences presenter with !!, so it must not run before this line.
        presenter = InicioPresenter(context, this)

        arguments?.let {
            scrollTo = it.getInt("scrollTo", 0)
        }

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // These views are looked up in the host activity's layout, not in this fragment's layout.
        activity.findViewById<TextView>(R.id.recargar).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.header_titulo).visibility = View.GONE
        activity.findViewById<ImageButton>(R.id.go_back).visibility = View.GONE
        activity.findViewById<ImageButton>(R.id.logo).visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.logo).setBackgroundResource(R.drawable.logodelsol99)


        Glide.with(context).load(SingletonHandler.getInstance().obtenerIconoVivo())
            .into(activity.findViewById<ImageView>(R.id.mini_player_imagen))

        cargarFuentes()

        // An empty top list counts as "no cached data", even if other sections were cached. For
        // example, a cached Inicio with 3 top items is shown directly, and nothing is fetched.
        if (SingletonHandler.getInstance().obtenerInicio().top.size == 0) {

            // This path only creates a dialog if none exists. The refresh and retry handlers also
            // replace one that is no longer showing.
            if (dialog == null) {
                dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)
            }

            callInicioService()

        } else {
            cargarInformacion(SingletonHandler.getInstance().obtenerInicio())
        }


        this.view.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                scrollTo = 0
                // mapearTodas appends to dataSet, so it is replaced first (cargarInformacion
                // replaces it too). scrollTo is reset so a refreshed list starts at the top.
                dataSet = ArrayList()

                if (dialog == null || !dialog!!.isShowing) {
                    dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)
                }

                callInicioService()
                // Runs right after the request starts, so the swipe spinner stops at once and the
                // loading dialog is the only progress shown.
                this@InicioView.view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }

        })

        this.view.findViewById<LinearLayout>(R.id.inicio_volver_a_cargar).setOnClickListener {

            if (dialog == null || !dialog!!.isShowing) {
                dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)
            }

            callInicioService()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Rebuilds dataSet and the adapter on its rows, closes the loading dialog, then
     * scrolls to scrollTo with offset OFFSET.
     */
    fun cargarInformacion(inicio: Inicio) {

        dataSet = ArrayList()
        mapearTodas(inicio)

        val adapter = AdapterInicio(context, dataSet)

        view.findViewById<RecyclerView>(R.id.inicio_recycler).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.inicio_recycler).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.inicio_recycler).hasFixedSize()
        view.findViewById<RecyclerView>(R.id.inicio_recycler).adapter = adapter

        // dialog is still null when the list comes from the cache, since no loading dialog was
        // opened on that path.
        if (dialog != null) {
            dialog!!.hide()
            dialog!!.dismiss()
        }

        (view.findViewById<RecyclerView>(R.id.inicio_recycler).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            scrollTo, OFFSET
        )
    }

    override fun callInicioService() {
        presenter!!.inicioService(object : InicioInterface.InicioCallback {
            override fun onSuccess(inicio: Inicio) {
                // The response can arrive after the fragment's view is destroyed. Returning here
                // avoids findViewById on a null view.
                if (view == null) return

                // Once top is non-empty, this cached copy lets a later onViewCreated skip the
                // network call.
                SingletonHandler.getInstance().cargarInicio(inicio)

                SingletonHandler.getInstance().cargarRedesSociales(
                    inicio.facebook, inicio.instagram, inicio.twitter
                )

                cargarInformacion(inicio)
                view.findViewById<LinearLayout>(R.id.inicio_volver_a_cargar).visibility = View.GONE

                if(dialog != null){
                    dialog!!.hide()
                    dialog!!.dismiss()
                }

            }

            override fun onError() {
                if (view == null) return

                if (dialog != null) {
                    dialog!!.hide()
                    dialog!!.dismiss()
                }

                // Shows the retry layout. A later success in onSuccess hides it again.
                view.findViewById<LinearLayout>(R.id.inicio_volver_a_cargar).visibility = View.VISIBLE

                FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_inesperado), R.drawable.error_inesperado, context)
            }

        })
    }

    /**
     * Produces one LOGO_CIENTOCHENTA row holding the header image, one CIENTOCHENTA row per item
     * and one FOOTER_CIENTOCHENTA row. Four items give 6 rows.
     */
    private fun mapearCientochenta(cientoArray: ArrayList<Inicio.InicioCientochenta>, cientoImgCabecera: String) {
         /** Cabecera */
        dataSet.add(
            InicioDataSet(
                tipo = EnumTipos.LOGO_CIENTOCHENTA, imagenCientochenta = cientoImgCabecera
            )
        )

        cientoArray.mapTo(dataSet) { InicioDataSet(imagen = it.imagen_190x120, seccion = it.seccion, titulo = it.titulo,
            tipo = EnumTipos.CIENTOCHENTA,
            url = it.url, facebook = null, instagram = null,
            twitter = null, fechaPublicado = it.fechaPublicado_short) }

        dataSet.add(InicioDataSet(tipo = EnumTipos.FOOTER_CIENTOCHENTA, facebook = null, instagram = null, twitter = null))
    }

    /**
     * Appends sections in a fixed order: top, the cientochenta block, destacadas, boxs, programas.
     * Empty sections add no rows, while the INICIO_FOOTER row with the social links is always
     * added last. For example, top 2, cientochenta 0, destacadas 1, boxs 0 and programas 3 give
     * 2+1+3+1 = 7 rows.
     */
    private fun mapearTodas(inicio: Inicio) {
        if (inicio.top.size > 0) {
            mapearListasProgramas(inicio.top, EnumTipos.TOP)
        }

        if (inicio.cientochenta.size > 0) {
            mapearCientochenta(inicio.cientochenta, inicio.cientochenta_img)
        }

        if (inicio.destacadas.size > 0) {
            mapearListasProgramas(inicio.destacadas, EnumTipos.DESTACADAS)
        }

        if (inicio.boxs.size > 0) {
            mapearListasProgramas(inicio.boxs, EnumTipos.BOXS)
        }

        if (inicio.programas.size > 0) {
            mapearListasProgramas(inicio.programas, EnumTipos.PROGRAMA)
        }

        dataSet.add(InicioDataSet(tipo = EnumTipos.INICIO_FOOTER,
            facebook = inicio.facebook, instagram = inicio.instagram, twitter = inicio.twitter))
    }

    /**
     * Each podcast becomes one row tagged with tipoSeccion, and the Podcast object itself travels
     * in the row. resumen is passed both by position and as bajada.
     */
    private fun mapearListasProgramas(lista: ArrayList<Podcasts.Podcast>, tipoSeccion: EnumTipos) {

        lista.mapTo(dataSet) {
            InicioDataSet(
                it.programa.id, it.media.img_894x503, it.programa.icon,
                it.seccion.nombre, it.titulo,
                it.resumen, it.programa.nombre, it.duracion_mp3, it.fechaEmision_dmy, tipoSeccion,
                "", it, null, null, null, bajada = it.resumen
            )
        }
    }

    override fun onInternetError() {

        if (dialog != null) {
            dialog!!.hide()
            dialog!!.dismiss()
        }

        // Shows the retry layout, whose click listener calls callInicioService again.
        view.findViewById<LinearLayout>(R.id.inicio_volver_a_cargar).visibility = View.VISIBLE

        FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_internet), R.drawable.error_internet, context)

    }

    private fun cargarFuentes() {
        // Reads the font from the app's assets each time the view is created and applies it only
        // to the "not found" text.
        val fuenteSemiBold = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
        view.findViewById<TextView>(R.id.buscar_no_se_han_encontrado).typeface = fuenteSemiBold
    }
}
