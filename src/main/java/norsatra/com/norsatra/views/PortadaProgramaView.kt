/*
 * Shows a program's cover screen: header title, staff line, social buttons and a list of sections
 * fetched from a service. onCreateView opens a loading dialog and builds the presenter.
 * onViewCreated then resolves the program id and name, fills in what SingletonHandler already
 * holds, and requests the sections. The presenter's callback either stores the returned record and
 * sections in SingletonHandler and draws the list, or swaps in a retry panel whose tap reopens the
 * dialog and repeats the request. The success, error and internet-error paths all dismiss the
 * dialog held in the dialog field.
 */
package norsatra.com.norsatra.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import norsatra.com.norsatra.R
import norsatra.com.norsatra.adapters.AdapterPortadaPrograma
import norsatra.com.norsatra.interfaces.SubprogramasInterface
import norsatra.com.norsatra.models.PortadaPrograma
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.PortadaProgramaPresenter
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.RedesSociales

class PortadaProgramaView : Fragment(), SubprogramasInterface.View {

    /**
     * Built in onCreateView; callSubProgramasService uses a safe call, so no request is made while
     * this is null.
     */
    var presenter: SubprogramasInterface.Presenter? = null
    /**
     * Both stay empty until cargarPreferencias runs, so that call has to come before
     * callSubProgramasService in onViewCreated.
     */
    private var idPrograma = ""
    private var nombrePrograma = ""
    /**
     * The loading dialog currently on screen. The retry handler replaces it, and the result
     * handlers dismiss it.
     */
    var dialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.programa_portada, container, false)
        // The dialog opens before any request is made, so a later result path is expected to close
        // it.
        dialog = FormatoHandler.showLoadingDialog(Dialog(context),context!!)
        // The presenter gets the application context rather than the activity, plus this fragment
        // as the view it reports back to.
        presenter = PortadaProgramaPresenter(activity!!.applicationContext, this)
        return rootView
    }

    /**
     * Fragment arguments win when present. Otherwise the id and name come from the "Preferencias"
     * store. A missing key yields "" in both branches, and the request is then sent with an empty
     * id.
     */
    private fun cargarPreferencias() {
        if (arguments != null) {
            idPrograma = arguments!!.getString("id","")
            nombrePrograma = arguments!!.getString("nombrePrograma","")
        }else{
            val sharedPreferences: SharedPreferences = context!!.getSharedPreferences("Preferencias", Activity.MODE_PRIVATE)
            idPrograma = sharedPreferences.getString("idBackPressed","")
            nombrePrograma = sharedPreferences.getString("nombreProgramaBackPressed","")
        }
        activity!!.findViewById<TextView>(R.id.header_titulo).text = nombrePrograma
        activity!!.findViewById<TextView>(R.id.header_titulo).visibility = View.VISIBLE
        // The back button in the activity's header delegates to the activity's normal back
        // handling.
        activity!!.findViewById<ImageButton>(R.id.go_back).setOnClickListener({ activity!!.onBackPressed() })
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        activity!!.findViewById<TextView>(R.id.recargar).visibility = View.GONE
        Glide.with(context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))
        // Content is hidden until onSuccess makes it visible, so a failed first load never shows
        // an empty cover.
        view!!.findViewById<LinearLayout>(R.id.portada_general).visibility = View.GONE
        activity!!.findViewById<ImageButton>(R.id.go_back).visibility = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.logo).visibility = View.GONE
        val footer = view.findViewById<View>(R.id.include_portada).findViewById<TextView>(R.id.texto_footer)
        linkLithium(footer)
        cargarPreferencias()
        cargarFuentes()
        cargarInformacion()
        cargarRedesSociales(context!!)
        callSubProgramasService(idPrograma)
        view.findViewById<LinearLayout>(R.id.portada_volver_a_cargar).setOnClickListener {
            dialog = FormatoHandler.showLoadingDialog(Dialog(context),context!!)
            callSubProgramasService(idPrograma)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Renders the fixed footer HTML into the TextView with clickable links. LinkMovementMethod is
     * what makes the URLSpans respond to taps.
     */
    private fun linkLithium(textView: TextView) {
        val html = "Calle Ejemplo 123<br>000 0 000 0000 · hola@radio.example<br>Contacto Comercial: Ana Pérez - ventas@comercial.example<br>Desarrolo de la app: <a href=\"https://estudio.example/\" style=\"text-decoration: none\">Estudio Ejemplo</a>  |  Hosting: netuy.net<br>Diseño de la app y desarrollo de la API: Departamento Digital de Radio Ejemplo"
        textView.movementMethod = LinkMovementMethod.getInstance()
        val text = Html.fromHtml(html) as Spannable
        val links = text.getSpans(0, text.length, URLSpan::class.java)

        // Links keep working but are drawn without underline
        for (link in links) {
            // An UnderlineSpan whose draw state turns underlining off. It is laid over each
            // URLSpan's exact start and end range.
            val line = object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }
            text.setSpan(line, text.getSpanStart(link), text.getSpanEnd(link), 0)
        }

        textView.text = text
    }

    /**
     * Joins staff names with " · " between them and none after the last. With names A, B, C the
     * loop builds "A · B · C". With no staff the range 0..-1 is empty and the text becomes "".
     */
    private fun cargarInformacion() {
        view!!.findViewById<TextView>(R.id.subprograma_seccion).text = nombrePrograma
        var staff = ""
        // Reads whichever program SingletonHandler holds at this point, which is before the
        // service response arrives.
        val programa = SingletonHandler.getInstance().obtenerProgramaActual()
        for (i in 0..programa.staff.size - 1) {
            staff = staff + if (i != programa.staff.size - 1) programa.staff[i].nombre.plus(" \u00b7 ") else programa.staff[i].nombre
        }

        view!!.findViewById<TextView>(R.id.portada_staff).text = staff
    }

    /**
     * Fills the list and images from data passed in directly rather than from a service response,
     * then closes the loading dialog.
     */
    private fun cargarInformacionSingleton(subprogramas: ArrayList<PortadaPrograma.Subprograma>, programa: Programas.Programa) {
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).adapter = AdapterPortadaPrograma(subprogramas, context!!, programa.id)
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).hasFixedSize()
        Glide.with(context!!).load(programa.img_894).into(view!!.findViewById<ImageView>(R.id.listado_portada))
        Glide.with(context!!).load(programa.icon).into(view!!.findViewById<ImageView>(R.id.overlaps_icono))
        if (dialog != null) dialog!!.dismiss()
    }

    /**
     * Draws a service response: list layout, cover image, section adapter keyed by the record id,
     * footer and icon. The loading dialog is dismissed before the adapter is attached.
     */
    fun cargarInformacionServicio(portadaPrograma: PortadaPrograma) {
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).hasFixedSize()
        Glide.with(context!!).load(portadaPrograma.record.img_894).into(view!!.findViewById<ImageView>(R.id.listado_portada))
        if (dialog != null) dialog!!.dismiss()
        view!!.findViewById<RecyclerView>(R.id.listado_recycler).adapter = AdapterPortadaPrograma(portadaPrograma.secciones, context!!, portadaPrograma.record.id)
        // The footer block starts hidden and is only shown once a response has arrived.
        view!!.findViewById<View>(R.id.include_portada).visibility = View.VISIBLE
        cargarFooter()
        Glide.with(context!!).load(portadaPrograma.record.icon).into(view!!.findViewById<ImageView>(R.id.overlaps_icono))
    }

    /**
     * Footer icons open the app-wide social accounts from SingletonHandler, not the current
     * program's own accounts.
     */
    private fun cargarFooter() {
        val redes = SingletonHandler.getInstance().obtenerRedesSociales()
        view!!.findViewById<View>(R.id.include_portada).findViewById<ImageView>(R.id.footer_facebook).setOnClickListener {RedesSociales.facebook(context!!, redes.facebook) }
        view!!.findViewById<View>(R.id.include_portada).findViewById<ImageView>(R.id.footer_instagram).setOnClickListener {RedesSociales.instagram(context!!, redes.instagram) }
        view!!.findViewById<View>(R.id.include_portada).findViewById<ImageView>(R.id.footer_twitter).setOnClickListener {RedesSociales.twitter(context!!, redes.twitter) }
    }

    private fun callSubProgramasService(id: String) {
        presenter?.subProgramasService(id,object : SubprogramasInterface.SubprogramasCallback {
            override fun onSuccess(portadaPrograma: PortadaPrograma) {
                // The response can arrive after the fragment's view is gone, so both callbacks
                // return early in that case. The dialog is then left as it is.
                if (view == null) return
                // The record and sections are stored before drawing, so later screens that read
                // SingletonHandler see this program.
                SingletonHandler.getInstance().cargarProgramaActual(portadaPrograma.record)
                SingletonHandler.getInstance().cargarListaSubprogramas(portadaPrograma.secciones)
                cargarInformacionServicio(portadaPrograma)
                view!!.findViewById<LinearLayout>(R.id.portada_general).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.portada_volver_a_cargar).visibility = View.GONE
                Log.v("Test", "success servicio")
            }

            override fun onError() {
                // Hides the content, shows the retry panel and opens an error dialog built with
                // the internet-error string and image.
                if (view == null) return
                if (dialog != null) dialog!!.dismiss()
                view!!.findViewById<LinearLayout>(R.id.portada_volver_a_cargar).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.portada_general).visibility = View.GONE
                FormatoHandler.mostrarError(Dialog(context),getString(R.string.error_internet),R.drawable.error_internet,context!!)
            }
        })
    }

    /**
     * Does the same as the callback's onError, but without the null-view check, so it assumes the
     * view still exists.
     */
    override fun onInternetError() {
        if (dialog != null) dialog!!.dismiss()
        view!!.findViewById<LinearLayout>(R.id.portada_volver_a_cargar).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.portada_general).visibility = View.GONE
        FormatoHandler.mostrarError(Dialog(context),getString(R.string.error_internet),R.drawable.error_internet,context!!)
    }

    /**
     * Loads three typefaces from the app's assets on each call and applies them to the title, the
     * staff line and the "not found" text.
     */
    private fun cargarFuentes() {
        val extraBold = Typeface.createFromAsset(context!!.assets, "Raleway-ExtraBold.ttf")
        val semiBold = Typeface.createFromAsset(context!!.assets, "Raleway-SemiBold.ttf")
        val regular = Typeface.createFromAsset(context!!.assets, "Raleway-Regular.ttf")
        view!!.findViewById<TextView>(R.id.subprograma_seccion).typeface = extraBold
        view!!.findViewById<TextView>(R.id.portada_staff).typeface = regular
        view!!.findViewById<TextView>(R.id.portada_no_se_han_encontrado).typeface = semiBold
    }

    /**
     * Each button captures the program object read here and passes one of its fields (facebook,
     * instagram, twitter, whatsapp or correo) to the matching RedesSociales call.
     */
    private fun cargarRedesSociales(context: Context) {
        val programa = SingletonHandler.getInstance().obtenerProgramaActual()
        view!!.findViewById<ImageButton>(R.id.portada_facebook).setOnClickListener { RedesSociales.facebook(context,programa.facebook) }
        view!!.findViewById<ImageButton>(R.id.portada_instagram).setOnClickListener { RedesSociales.instagram(context,programa.instagram) }
        view!!.findViewById<ImageButton>(R.id.portada_twitter).setOnClickListener { RedesSociales.twitter(context,programa.twitter) }
        view!!.findViewById<ImageButton>(R.id.portada_whatsapp).setOnClickListener { RedesSociales.whatsapp(context,programa.whatsapp) }
        view!!.findViewById<ImageButton>(R.id.portada_correo).setOnClickListener { RedesSociales.mail(context,programa.correo) }
    }
}
