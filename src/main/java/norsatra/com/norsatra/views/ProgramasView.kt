/*
 * Shows the list of published programs inside the host activity, with a loading dialog and a retry
 * panel. onCreateView opens the loading dialog and creates the presenter, and onViewCreated then
 * sets up the activity's shared header and mini player. It renders the program list cached in
 * SingletonHandler, or asks the presenter for it when the cache is empty. A successful reply is
 * cached and rendered, while an error shows the retry panel. The dialog field is shared: whichever
 * path ends the load dismisses the dialog opened last.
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
import norsatra.com.norsatra.adapters.AdapterProgramas
import norsatra.com.norsatra.interfaces.ProgramasInterface
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.ProgramasPresenter
import norsatra.com.norsatra.utils.FormatoHandler

class ProgramasView : Fragment(), ProgramasInterface.View {
    var dialog: Dialog? = null
    var presenter: ProgramasInterface.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater!!.inflate(R.layout.programas, container, false)

        // The dialog opens even when the cached list will be used, because cargarInformacion
        // dismisses it in both cases.
        dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)
        // The presenter must exist before onViewCreated runs, since callProgramasService silently
        // does nothing while it is null.
        presenter = ProgramasPresenter(context, this)

        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // These views belong to the activity's layout, not the fragment's, so they are looked up
        // through activity.
        activity.findViewById<TextView>(R.id.recargar).visibility = View.GONE
        Glide.with(context).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity.findViewById<ImageView>(R.id.mini_player_imagen))
        activity.findViewById<TextView>(R.id.header_titulo).text = resources.getString(R.string.programas)
        activity.findViewById<TextView>(R.id.header_titulo).visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.go_back).visibility = View.GONE
        activity.findViewById<ImageButton>(R.id.logo).visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.logo).setBackgroundResource(R.drawable.icon2)
        cargarFuentes()
        // Only an empty cache triggers a request: with 0 cached programs the service is called,
        // otherwise the cached list is shown without any network call.
        if (SingletonHandler.getInstance().obtenerListaProgramas().programas.count() == 0) {
            callProgramasService()
        } else {
            cargarInformacion(SingletonHandler.getInstance().obtenerListaProgramas())
        }

        // The earlier loading dialog has already been dismissed, so a retry opens a new one before
        // calling the service again.
        super.getView()!!.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).setOnClickListener {
            dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)
            callProgramasService()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Builds the adapter from only the published programs, then closes the loading dialog.
     */
    fun cargarInformacion(programas: Programas) {
        super.getView()!!.findViewById<RecyclerView>(R.id.programas_recycler).layoutManager = LinearLayoutManager(context)
        val finalList = ArrayList<Programas.Programa>()
        // Indices of the programs marked as published
        val indicesPublicados = ArrayList<Int>()
        (0 until programas.programas.size).filterTo(indicesPublicados) { programas.programas[it].publicar }
        indicesPublicados.forEach {
            finalList.add(programas.programas[it])
        }

        super.getView()!!.findViewById<RecyclerView>(R.id.programas_recycler).isNestedScrollingEnabled = false
        super.getView()!!.findViewById<RecyclerView>(R.id.programas_recycler).setHasFixedSize(true)
        super.getView()!!.findViewById<RecyclerView>(R.id.programas_recycler).adapter = AdapterProgramas(finalList, context)
        // Closes whichever loading dialog was opened last, from onCreateView or from a retry.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    private fun callProgramasService() {
        if (presenter != null) {
            presenter!!.programasService(object : ProgramasInterface.ProgramasCallback {
                override fun onSuccess(programas: Programas) {
                    // The reply can arrive after the fragment's view is destroyed; getView is then
                    // null, and returning early keeps the findViewById calls below from throwing.
                    if (super@ProgramasView.getView() == null) return
                    // Caching here lets later visits skip the request.
                    SingletonHandler.getInstance().cargarListaProgramas(programas)
                    cargarInformacion(programas)
                    super@ProgramasView.getView()!!.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.GONE
                }

                override fun onError() {
                    if (super@ProgramasView.getView() == null) return
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }

                    FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_internet), R.drawable.error_internet, context)
                    // The retry panel's click listener from onViewCreated starts a new request.
                    super@ProgramasView.getView()!!.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Called by the presenter through ProgramasInterface.View; it ends the load the same way as
     * the callback's onError, with the steps in reverse order.
     */
    override fun onInternetError() {
        if (dialog != null) {
            dialog!!.dismiss()
        }

        super.getView()!!.findViewById<LinearLayout>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
        FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_internet), R.drawable.error_internet, context)
    }

    private fun cargarFuentes() {
        // The font file must be present in the app's assets folder, or createFromAsset throws.
        val programaFuente = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
        super.getView()!!.findViewById<TextView>(R.id.programas_no_se_han_encontrado).typeface = programaFuente
    }
}
