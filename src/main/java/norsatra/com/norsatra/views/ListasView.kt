/*
 * Shows a list of "Listas" items in a fragment. It takes them from the SingletonHandler cache when
 * the cache already holds some, and otherwise asks ListasPresenter to fetch them. onCreateView
 * inflates the layout, opens a loading dialog and builds the presenter. onViewCreated then adjusts
 * the host activity's header and mini player, loads the font, and either renders the cached data
 * or starts the request. A successful result is stored in the singleton and handed to
 * cargarInformacion, which sets up the RecyclerView and closes the dialog. On error the dialog
 * closes, a retry panel appears if no rows are shown, and tapping it repeats the request.
 */
package norsatra.com.norsatra.views

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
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
import norsatra.com.norsatra.adapters.AdapterListas
import norsatra.com.norsatra.interfaces.ListasInterface
import norsatra.com.norsatra.models.Listas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.ListasPresenter
import norsatra.com.norsatra.utils.FormatoHandler

import java.util.ArrayList

class ListasView : Fragment(), ListasInterface.View {

    /**
     * Created in onCreateView; callListasService uses a safe call, so a request made while this is
     * still null does nothing.
     */
    var presenter: ListasInterface.Presenter? = null
    /**
     * Holds the most recent loading dialog; each retry replaces the reference, and
     * cargarInformacion, onError and onInternetError dismiss whichever one it points to.
     */
    var dialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View? = inflater!!.inflate(R.layout.programas, container, false)

        // Opened before knowing whether data is cached; when the cache is used, cargarInformacion
        // dismisses it straight away.
        this.dialog = FormatoHandler.showLoadingDialog(Dialog(this.context), this.context!!)

        presenter = ListasPresenter(this.context!!, this)

        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // These lookups reach into the host activity's layout, so that layout must contain these
        // ids, and activity!! throws if the fragment is detached.
        activity!!.findViewById<TextView>(R.id.recargar).visibility = View.GONE
        Glide.with(this.context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))
        activity!!.findViewById<TextView>(R.id.header_titulo).text = this.resources.getString(R.string.listas)
        activity!!.findViewById<TextView>(R.id.header_titulo).visibility                                        = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.go_back).visibility                                           = View.GONE
        activity!!.findViewById<ImageButton>(R.id.logo).visibility                                              = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.logo).setBackgroundResource(R.drawable.icon2)

        this.cargarFuentes()

        // An empty cache means a network request; after an earlier load of, say, 3 items,
        // returning here renders those 3 without a request. A successful but empty result leaves
        // the size at 0, so the next visit requests again.
        if (SingletonHandler.getInstance().obtenerListaListas().size == 0){
            this.callListasService() /* Aca llamo al service */
        } else {
            this.cargarInformacion(SingletonHandler.getInstance().obtenerListaListas())
        }

        this.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).setOnClickListener {
            // The new dialog replaces the reference without dismissing the previous one.
            this@ListasView.dialog      = FormatoHandler.showLoadingDialog(Dialog(this@ListasView.context), this@ListasView.context!!)
            /* Aca llamo al service nuevamente */
            this@ListasView.callListasService()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    fun cargarInformacion(listas: ArrayList<Listas.Lista>) {
        /* Aca definimos el recyclerview, define un adapter y un layoutmanager */
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).layoutManager            = LinearLayoutManager(this.context)
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).isNestedScrollingEnabled = false
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).hasFixedSize()

        // A new adapter is built on each call, so a retry shows the freshly received list rather
        // than updating the old adapter.
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).adapter = AdapterListas(listas, this.context!!)
        this.dialog?.dismiss()
        this.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility        = View.GONE
    }

    /* Llama al service de listas y guarda el resultado en el singleton */
    private fun callListasService() {
        presenter?.listasService(object : ListasInterface.ListasCallback {
            override fun onSuccess(listas: Listas) {
                // view is null once the fragment's view is destroyed; returning early keeps a late
                // response from touching views that no longer exist.
                if (this@ListasView.view == null) return
                SingletonHandler.getInstance().cargarListasListas(listas.listas)
                this@ListasView.cargarInformacion(listas.listas)
                this@ListasView.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.GONE
            }

            override fun onError() {
                if (this@ListasView.view == null) return
                this@ListasView.dialog?.dismiss()
                // childCount below 1 means no rows are on screen; if cached rows are already
                // shown, only the error dialog appears and the retry panel stays hidden.
                if(this@ListasView.view.findViewById<RecyclerView>(R.id.programas_recycler).childCount < 1){
                    this@ListasView.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
                }
                FormatoHandler.mostrarError(Dialog(this@ListasView.context!!), getString(R.string.error_inesperado), R.drawable.error_inesperado, this@ListasView.context!!)
            }
        })
    }

    /**
     * Called through the View interface when there is no connection; unlike the callbacks it does
     * not check view for null before using it.
     */
    override fun onInternetError() {
        this.dialog?.dismiss()
        if(this.view.findViewById<RecyclerView>(R.id.programas_recycler).childCount < 1){
            this.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
        }
        FormatoHandler.mostrarError(Dialog(this.context!!), getString(R.string.error_internet), R.drawable.error_internet, this.context!!)
    }

    /**
     * Reads this.view, so it can run only after the view is created, which is why onViewCreated
     * calls it before loading data.
     */
    fun cargarFuentes() {
        /* Aca cargamos la fuente del texto de "no se han encontrado" */
        val customFont: Typeface = Typeface.createFromAsset(this.context!!.assets, "Raleway-SemiBold.ttf")
        this.view.findViewById<TextView>(R.id.programas_no_se_han_encontrado).typeface = customFont
    }
}
