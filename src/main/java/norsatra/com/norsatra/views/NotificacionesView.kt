/*
 * Shows notifications in a fragment, requesting them through NotificacionesPresenter each time the
 * view is created, with no cached copy. onCreateView inflates the layout, opens a loading dialog
 * and creates the presenter. onViewCreated switches the host header to a back button instead of
 * the logo, wires that button and the retry panel, and then starts the request. Success builds the
 * RecyclerView through cargarInformacion and hides the retry panel. An error or a missing
 * connection closes the dialog, shows the retry panel and opens an error dialog, and tapping the
 * panel opens a new loading dialog and repeats the request.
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
import norsatra.com.norsatra.adapters.AdapterNotificaciones
import norsatra.com.norsatra.interfaces.NotificacionesInterface
import norsatra.com.norsatra.models.Notificaciones
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.NotificacionesPresenter
import norsatra.com.norsatra.utils.FormatoHandler

class NotificacionesView : Fragment(), NotificacionesInterface.View {
    /**
     * callNotificacionesService dereferences this with !!, so onCreateView must have set it before
     * any request is made.
     */
    var presenter: NotificacionesInterface.Presenter? = null
    var dialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: android.os.Bundle?): View? {
        val v: View? =   inflater!!.inflate(R.layout.notificaciones, container, false)

        this.dialog = FormatoHandler.showLoadingDialog(Dialog(this.context), this.context!!)

        presenter = NotificacionesPresenter(this.context!!, this)

        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: android.os.Bundle?) {
        activity!!.findViewById<TextView>(R.id.recargar).visibility = View.GONE
        Glide.with(this.context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))
        activity!!.findViewById<TextView>(R.id.header_titulo).visibility  = View.VISIBLE
        activity!!.findViewById<TextView>(R.id.header_titulo).text         = resources.getString(R.string.notificaciones)
        // The reverse of the list screen: the back button is shown and the logo hidden, while the
        // logo's background is left as it was.
        activity!!.findViewById<ImageButton>(R.id.go_back).visibility     = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.logo).visibility        = View.GONE

        // Hands the tap to the activity's own back handling.
        activity!!.findViewById<ImageButton>(R.id.go_back).setOnClickListener {
            activity!!.onBackPressed()
        }

        this.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).setOnClickListener {
            // The reference is replaced before the request repeats, so the callbacks dismiss this
            // new dialog.
            this.dialog      = FormatoHandler.showLoadingDialog(Dialog(this.context), this.context!!)
            this.callNotificacionesService()
        }

        // The request starts once the view exists, because the callbacks and onInternetError,
        // which is called at once when offline, read this.view.
        callNotificacionesService()

        super.onViewCreated(view, savedInstanceState)
    }

    fun cargarInformacion(notificaciones: Notificaciones) {
        /* Aca definimos el recyclerview, define un adapter y un layoutmanager */
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).layoutManager            = LinearLayoutManager(this.context)

        this.view.findViewById<RecyclerView>(R.id.programas_recycler).isNestedScrollingEnabled =   false
        // Tells the RecyclerView that adapter changes do not alter its own size, letting it skip
        // re-measuring itself.
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).setHasFixedSize(true)
        // Each call builds a new adapter over the received list, so a retry replaces what was
        // shown before.
        this.view.findViewById<RecyclerView>(R.id.programas_recycler).adapter                  =   AdapterNotificaciones(notificaciones.notificaciones, this.context!!)

        dialog?.dismiss()
    }

    private fun callNotificacionesService() {
        presenter!!.notificacionesService(object : NotificacionesInterface.NotificacionesCallback {
            override fun onSuccess(notificaciones: Notificaciones) {
                // A response arriving after the view is destroyed is ignored, since the code below
                // reads this.view.
                if (this@NotificacionesView.view == null) return
                this@NotificacionesView.cargarInformacion(notificaciones)
                this@NotificacionesView.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.GONE
                // cargarInformacion has already dismissed the dialog, so dismissing it again here has
                // no further effect.
                this@NotificacionesView.dialog?.dismiss()
            }

            override fun onError() {
                if (this@NotificacionesView.view == null) return
                this@NotificacionesView.dialog?.dismiss()
                // The retry panel is shown on every error, even when rows from an earlier load are
                // still displayed.
                this@NotificacionesView.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
                FormatoHandler.mostrarError(Dialog(this@NotificacionesView.context!!), getString(R.string.error_inesperado), R.drawable.error_inesperado, this@NotificacionesView.context!!)
            }

        })
    }

    /**
     * Called through the View interface when offline; it uses this.view with no null check, so it
     * relies on the view existing.
     */
    override fun onInternetError() {
        this.dialog?.dismiss()
        this.view.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
        FormatoHandler.mostrarError(Dialog(this.context!!), getString(R.string.error_internet), R.drawable.error_internet, this.context!!)
    }

    /**
     * Reads this.view, so it works only once the view has been created.
     */
    fun cargarFuentes() {
        /* Aca cargamos la fuente del texto de "no se han encontrado" */
        val customFont: Typeface = Typeface.createFromAsset(this.context!!.assets, "Raleway-SemiBold.ttf")
        this.view.findViewById<TextView>(R.id.programas_no_se_han_encontrado).typeface = customFont
    }
}
