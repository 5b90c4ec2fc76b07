/*
 * Shows one article taken from SingletonHandler as the partial article, fills the layout with its
 * cover, date, title, summary, program, section and duration, and lets the user share it or play
 * it. onViewCreated drives setup: it creates the ArticulosPresenter, adjusts the host activity's
 * header and mini player, sets fonts, wires click handlers, requests the article by id and picks
 * the play icon. Playback state is shared through SingletonHandler and static StreamingService
 * calls, and kept in step with broadcasts that the receiver, registered only while resumed, turns
 * into icon changes or a closed loading dialog. Every helper dereferences view and activity with
 * !!, so each must run only while the fragment is attached and its view exists.
 */
package norsatra.com.norsatra.views

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics

import norsatra.com.norsatra.R
import norsatra.com.norsatra.interfaces.ArticulosInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.ArticulosPresenter
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.RedesSociales

class ArticuloView : Fragment(), ArticulosInterface.View {
    /**
     * Reused for every ACTION_ACTUALIZAR_ICONO broadcast sent from the play button; its action is
     * set again on each click and its reproduciendo extra is overwritten before sending.
     */
    val intent: Intent = Intent()

    var presenter: ArticulosInterface.Presenter? = null

    /**
     * Loading dialog created by reproducir while the stream starts; it is closed by a playing
     * broadcast, by onInternetError or by cargarInformacion.
     */
    var dialog: Dialog? = null
    /**
     * A partial article must already be stored in SingletonHandler, since its id and fields are
     * read here. The presenter is created before callArticuloService needs it, and icono runs last
     * so the play button reflects current playback.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        activity!!.findViewById<TextView>(R.id.recargar).visibility=View.GONE
        // Shows whatever icon is stored as the live icon; reproducir later replaces it with the
        // article's program icon.
        Glide.with(context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))
        presenter = ArticulosPresenter(context!!, this)
        // The logo is swapped for the back button while the article is open; the back click is
        // wired in cargarInformacion.
        activity!!.findViewById<ImageButton>(R.id.go_back).visibility = View.VISIBLE
        activity!!.findViewById<ImageButton>(R.id.logo).visibility = View.GONE
        cargarFuentes()
        cargarInformacion()
        callArticuloService(SingletonHandler.getInstance().obtenerArticuloParcial().id)
        icono()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Shows pause only when the article on screen equals the one playing and StreamingService
     * reports playing; every other case, including either article being null, shows play. Example:
     * viewing A while B plays gives play, viewing A while A plays gives pause.
     */
    private fun icono() {
        if (SingletonHandler.getInstance().obtenerArticuloParcial() != null && SingletonHandler.getInstance().obtenerArticuloReproduciendo() != null) {
            if (SingletonHandler.getInstance().obtenerArticuloParcial() == SingletonHandler.getInstance().obtenerArticuloReproduciendo()) {
                if (StreamingService.reproduciendo()) {
                    view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
                } else {
                    view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.play_naranja)
                }
            } else {
                view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.play_naranja)
            }
        } else {
            view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.play_naranja)
        }
    }

    /**
     * Wires all click handlers, fills the article fields and closes any leftover loading dialog.
     */
    fun cargarInformacion() {
        funcionClickPlay()
        // Moves the play button to the top of its parent's drawing order so sibling views do not
        // cover it.
        view!!.findViewById<ImageButton>(R.id.articulo_play).bringToFront()
        cargarArticulo()
        activity!!.findViewById<ImageButton>(R.id.go_back).setOnClickListener(object : View.OnClickListener{
            override  fun onClick(v: View) {
                activity!!.onBackPressed()
            }
        })


        //ONCLICKS DE LOS COMPARTIR
        val articuloActual: Podcasts.Podcast = SingletonHandler.getInstance().obtenerArticuloParcial()

        // The article is captured once above, so each share row sends the title and URL of the
        // article that was current when the view was built. Each row passes a target app package
        // name and a display label to RedesSociales.
        view!!.findViewById<RelativeLayout>(R.id.layout_facebook).setOnClickListener(object : View.OnClickListener{
            override fun  onClick(v: View?) {
                RedesSociales.compartirRedesSocialesIndividuales(requireContext(), articuloActual.titulo, articuloActual.url, "com.facebook.katana", "Facebook")
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.layout_twitter) .setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RedesSociales.compartirRedesSocialesIndividuales(requireContext(), articuloActual.titulo, articuloActual.url, "com.twitter.android", "Twitter")
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.layout_whatsapp) .setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RedesSociales.compartirRedesSocialesIndividuales(requireContext(), articuloActual.titulo, articuloActual.url, "com.whatsapp", "Whatsapp")
            }
        })

        // On first creation dialog is still null, so nothing is dismissed.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Asks the presenter to fetch the article by id; both callback methods are empty, so this
     * fragment does nothing extra when the request ends.
     */
    fun callArticuloService(id: String) {
        presenter!!.articuloService(id, object : ArticulosInterface.ArticulosCallback {
            override fun onSuccess() {}
            override fun onError() {}
        })
    }

    /**
     * The emission date goes through FormatoHandler.formatearFecha before display, and the cover
     * uses the img_894x503 media field.
     */
    private fun cargarArticulo() {
        val podcast: Podcasts.Podcast = SingletonHandler.getInstance().obtenerArticuloParcial()
        cargarInformacionArticulo(podcast.media.img_894x503, FormatoHandler.formatearFecha(podcast.fechaEmision_dmy), podcast.titulo, podcast.resumen, podcast.programa.nombre, podcast.seccion.nombre, podcast.duracion_mp3)
        Glide.with(requireContext()).load(podcast.programa.icon).into(view!!.findViewById<View>(R.id.articulo_imagen_programa) as ImageView)
    }

    /**
     * Besides the article views, this also writes the section name into the activity header and
     * makes it visible.
     */
    private fun cargarInformacionArticulo(portada: String, fecha: String, titulo: String, resumen: String, nombrePrograma: String, seccion: String, duracion: String) {

        Glide.with(requireContext()).load(portada).into(view!!.findViewById<View>(R.id.articulo_portada) as ImageView)
        view!!.findViewById<TextView>(R.id.articulo_fecha).text = fecha
        view!!.findViewById<TextView>(R.id.articulo_titulo).text = titulo
        view!!.findViewById<TextView>(R.id.articulo_resumen).text = resumen
        view!!.findViewById<TextView>(R.id.articulo_nombre_programa).text = nombrePrograma
        view!!.findViewById<TextView>(R.id.articulo_seccion).text = seccion
        view!!.findViewById<TextView>(R.id.articulo_tiempo).text = duracion
        activity!!.findViewById<TextView>(R.id.header_titulo).text=seccion
        activity!!.findViewById<TextView>(R.id.header_titulo).visibility=View.VISIBLE
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.articulo, container, false)
    }

    /**
     * Looks up views, so it must run after onCreateView; the summary gets the regular weight, the
     * title extra bold and the other fields semibold.
     */
    fun cargarFuentes() {
        val font_regular: Typeface = Typeface.createFromAsset(context!!.getAssets(), "Raleway-Regular.ttf")
        val font_semibold: Typeface = Typeface.createFromAsset(context!!.getAssets(), "Raleway-SemiBold.ttf")
        val font_extrabold: Typeface = Typeface.createFromAsset(context!!.getAssets(), "Raleway-ExtraBold.ttf")
        view!!.findViewById<TextView>(R.id.articulo_resumen).setTypeface(font_regular)
        view!!.findViewById<TextView>(R.id.articulo_seccion).setTypeface(font_semibold)
        view!!.findViewById<TextView>(R.id.articulo_titulo).setTypeface(font_extrabold)
        view!!.findViewById<TextView>(R.id.articulo_nombre_programa).setTypeface(font_semibold)
        view!!.findViewById<TextView>(R.id.articulo_tiempo).setTypeface(font_semibold)
        view!!.findViewById<TextView>(R.id.articulo_fecha).setTypeface(font_semibold)
    }

    /**
     * Each click logs two analytics events and stores the partial article through cargarArticulo,
     * then toggles. If the shown article is the one playing, StreamingService has a player and no
     * ExoPlayer is held, it pauses or resumes and broadcasts the new state; otherwise it starts
     * playback from scratch through reproducir.
     */
    private fun funcionClickPlay() {
        view!!.findViewById<ImageButton>(R.id.articulo_play).setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View) {
                val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
                val bundle: Bundle = Bundle()
                val art = SingletonHandler.getInstance().obtenerArticuloParcial()
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, art.programa.nombre)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, art.titulo)
                // Example: section "Noticias" and title "Entrevista" give the ITEM_ID "Noticias -
                // Entrevista".
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, art.seccion.nombre + " - " + art.titulo)
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                val bundlePlayArticulo: Bundle = Bundle()
                bundlePlayArticulo.putString("articulo", art.titulo)
                bundlePlayArticulo.putString("programa", art.programa.nombre)
                bundlePlayArticulo.putString("subprograma", art.seccion.nombre)
                mFirebaseAnalytics.logEvent("Play_Articulo", bundlePlayArticulo)
                SingletonHandler.getInstance().cargarArticulo(SingletonHandler.getInstance().obtenerArticuloParcial())
                // This fragment's receiver also listens for this action, so a broadcast with
                // reproduciendo true closes the loading dialog.
                intent.setAction("ACTION_ACTUALIZAR_ICONO")
                if (SingletonHandler.getInstance().obtenerArticuloParcial() == SingletonHandler.getInstance().obtenerArticuloReproduciendo()) {
                    if (StreamingService.playerNotNull() && StreamingService.reproduciendo() && SingletonHandler.getInstance().obtenerExoPlayer() == null) {
                        view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.play_naranja)
                        StreamingService.pausarReproductor()
                        intent.putExtra("reproduciendo", false)
                        requireContext().sendBroadcast(intent)
                    } else if (StreamingService.playerNotNull() && !StreamingService.reproduciendo() && SingletonHandler.getInstance().obtenerExoPlayer() == null) {
                        view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
                        StreamingService.playReproductor()
                        intent.putExtra("reproduciendo", true)
                        requireContext().sendBroadcast(intent)
                    } else {
                        reproducir()
                        view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
                    }
                } else {
                    reproducir()
                    view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
                }
            }
        })
    }

    /**
     * Marks the shown article as the one playing, sets its program icon as the mini player icon,
     * then stops StreamingService before any new start, so one stream runs at a time. An article
     * with an empty source_mp3 is opened as its video URL in another app instead, and the service
     * stays stopped.
     */
    private fun reproducir() {
        SingletonHandler.getInstance().cargarArticuloReproduciendo(SingletonHandler.getInstance().obtenerArticuloParcial())
        SingletonHandler.getInstance().cargarIconoVivo(SingletonHandler.getInstance().obtenerArticuloParcial().programa.icon)
        // posicionAux defaults to -1, so a missing argument skips saving; when present it is
        // stored as posicion in the Preferencias file.
        if (arguments != null && arguments!!.getInt("posicionAux", -1) != -1) {
            val preferencias: SharedPreferences = requireContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferencias.edit()
            editor.putInt("posicion", arguments!!.getInt("posicionAux", 0))
            editor.apply()
            editor.commit()
        }
        // Releases and clears any ExoPlayer held in the singleton; the toggle in funcionClickPlay
        // only applies while none is held.
        if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
            SingletonHandler.getInstance().obtenerExoPlayer().release()
            SingletonHandler.getInstance().borrarExoPlayer()
        }
        val intentServicio: Intent = Intent(requireActivity(), StreamingService::class.java)
        requireActivity().stopService(intentServicio)
        if (SingletonHandler.getInstance().obtenerArticuloParcial().source_mp3 == "") {
            val browserIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(SingletonHandler.getInstance().obtenerArticuloParcial().source_video))
            startActivity(browserIntent)
        } else {
            view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
            SingletonHandler.getInstance().setearNoVivo()
            // The dialog stays up until the receiver gets ACTION_ACTUALIZAR_ICONO with
            // reproduciendo true, or onInternetError runs.
            dialog = FormatoHandler.showLoadingDialog(dialog, requireContext())
            // The service reads the stream address from the url extra.
            intentServicio.putExtra("url", SingletonHandler.getInstance().obtenerArticuloParcial().source_mp3)
            requireActivity().startService(intentServicio)
            Glide.with(context!!).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity!!.findViewById<ImageView>(R.id.mini_player_imagen))
            activity!!.findViewById<TextView>(R.id.mini_player_programa).setText(SingletonHandler.getInstance().obtenerArticuloParcial().programa.nombre)
            activity!!.findViewById<TextView>(R.id.mini_player_programa_no_vivo).setText(SingletonHandler.getInstance().obtenerArticuloParcial().titulo)
            // Switches the mini player from its live layout to the non-live one showing program
            // name and title.
            activity!!.findViewById<LinearLayout>(R.id.mini_player_layout_vivo).visibility=View.GONE
            activity!!.findViewById<LinearLayout>(R.id.mini_player_layout_no_vivo).visibility=View.VISIBLE
            // This action is not among the two this fragment registers for.
            requireContext().sendBroadcast(Intent("ACTION_ACTUALIZAR_ICONO_DESDE_PLAYER").putExtra("reproduciendo", true))
        }
    }

    /**
     * ACTION_ACTUALIZAR_ICONO_ARTICULO sets the play button from the reproduciendo extra, where a
     * missing extra defaults to false and shows play. ACTION_ACTUALIZAR_ICONO only closes the
     * loading dialog, and only when reproduciendo is true.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ACTION_ACTUALIZAR_ICONO_ARTICULO" -> if (intent.extras.getBoolean("reproduciendo", false)) {
                    view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.pausa_naranja)
                } else {
                    view!!.findViewById<ImageButton>(R.id.articulo_play).setBackgroundResource(R.drawable.play_naranja)
                }
                "ACTION_ACTUALIZAR_ICONO" -> {
                    val reproduciendo = intent.extras.getBoolean("reproduciendo", false)
                    if (reproduciendo) {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * The loading dialog is closed first so it is not left open under the error dialog.
     */
    override fun onInternetError() {
        if (dialog != null) dialog!!.dismiss()
        FormatoHandler.mostrarError(Dialog(requireContext()), getString(R.string.error_internet), R.drawable.error_internet, requireContext())
    }

    /**
     * One receiver serves both filters; registering here and unregistering in onPause limits
     * updates to while the fragment is resumed and its view exists.
     */
    override fun onResume() {
        requireContext().registerReceiver(receiver, IntentFilter("ACTION_ACTUALIZAR_ICONO"))
        requireContext().registerReceiver(receiver, IntentFilter("ACTION_ACTUALIZAR_ICONO_ARTICULO"))
        super.onResume()
    }

    override fun onPause() {
        // A single unregister call removes the receiver for both filters registered in onResume.
        requireContext().unregisterReceiver(receiver)
        super.onPause()
    }
}
