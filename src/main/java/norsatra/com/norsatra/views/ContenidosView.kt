package norsatra.com.norsatra.views

import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import norsatra.com.norsatra.R
import norsatra.com.norsatra.adapters.AdapterContenidos
import norsatra.com.norsatra.interfaces.ContenidosInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.ContenidosPresenter
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.FormatoHandler


class ContenidosView: Fragment(), ContenidosInterface.View {
    var presenter: ContenidosInterface.Presenter? = null
    private var adapterConte: AdapterContenidos? = null
    private var cantTotalPaginas: Int = 0
    private var pageGlobal = 1

    private var idContenido = ""
    private var seccion = ""
    var podcastsCargados: Podcasts? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            ocultarDialog()
        }
    }

    companion object {

        @JvmStatic
        var dialog: Dialog? = null

        fun ocultarDialog() {
            // The shared dialog is dismissed. Each load replaces the reference with a
            // new dialog.
            if (dialog != null) dialog!!.dismiss()
        }
    }

    // Se ejecutará al volver desde algún otro fragment (o activity)
    override fun onResume() {
        super.onResume()
        // The receiver is registered in onResume and unregistered in onPause, so the calls are
        // always paired. Registering twice or unregistering when not registered would throw.
        context.registerReceiver(receiver, IntentFilter("ACTION_SEEK"))
    }

    // Se ejecutará al navegar a algún otro fragment (o activity)
    override fun onPause() {
        super.onPause()
        context.unregisterReceiver(receiver)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.contenido, container, false)

        // Se crea el objeto de dialog
        dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)

        // Se crea el objeto de presenter, le enviamos la vista (el this) y cargamos las preferencias
        presenter = ContenidosPresenter(context, this)
        // This reads activity views and sets the header, so it runs before the view is returned.
        cargarPreferencias()

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        activity.findViewById<TextView>(R.id.recargar).visibility = View.GONE

        // se carga el icono del miniplayer
        Glide.with(context)
                .load(SingletonHandler.getInstance().obtenerIconoVivo())
                .into(activity.findViewById<ImageView>(R.id.mini_player_imagen))

        // The content stays hidden until onSuccess, onError or onInternetError makes it visible.
        this.view.findViewById<RelativeLayout>(R.id.contenido_general).visibility = View.GONE

        activity.findViewById<ImageButton>(R.id.go_back).visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.logo).visibility = View.GONE

        cargarFuentes()

        // Se cargan los datos en la vista
        funcionPaginado()
        if (arguments != null) {
            // Si se llamó desde Listas, el título es la etiqueta de la lista actual; si no, la sección recibida
            this.view.findViewById<TextView>(R.id.subprograma_seccion).text =
                    if (context.getSharedPreferences("Preferencias", 0).getString("callDesde", "") != "Listas")
                        arguments.getString("seccion", "")
                    else
                        SingletonHandler.getInstance().obtenerListaActualParcial().label

            // Only an image string longer than one character is loaded. cargarInformacion then
            // skips the fallback because imagenLista is not empty.
            if (arguments.getString("imagenLista", "").length > 1)
                Glide.with(context)
                        .load(arguments.getString("imagenLista", ""))
                        .into(this.view.findViewById<ImageView>(R.id.listado_portada))

        } else {
            this.view.findViewById<TextView>(R.id.subprograma_seccion).text = SingletonHandler.getInstance().obtenerListaActualParcial().label
        }

        // The listeners are attached after funcionPaginado, which has already started the first
        // request.
        playPausa()
        volverCargar()
        super.onViewCreated(view,savedInstanceState)
    }

    private fun playPausa() {
        view.findViewById<ImageButton>(R.id.contenidos_play).setOnClickListener {

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification posted with id 200 is cancelled before the playback state changes.
            nm.cancel(200)

            val shared = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = shared.edit()
            // posicion is reset to 0 before funcionPlay runs, so on this path funcionPlay always
            // reads index 0.
            editor.putInt("posicion", 0)
            editor.apply()
            editor.commit()

            // Intent para avisar que se debe actualizar el icono de reproducción
            val intent = Intent()
            intent.action = "ACTION_ACTUALIZAR_ICONO"

            // Si hay un reproductor
            if(StreamingService.playerNotNull()){
                // The stored section is compared with the displayed title to decide whether the
                // current player belongs to this list. Otherwise a new list is loaded and played.
                if(SingletonHandler.getInstance().obtenerSeccion() == view.findViewById<TextView>(R.id.subprograma_seccion).text.toString()) {
                    if (StreamingService.reproduciendo()) {
                        view.findViewById<ImageButton>(R.id.contenidos_play).setBackgroundResource(R.drawable.play_naranja)
                        StreamingService.pausarReproductor()
                        intent.putExtra("reproduciendo", false)
                        context.sendBroadcast(intent)
                        // Se acaba de presionar el botón, por ende el estado es pausado
                    } else {
                        view.findViewById<ImageButton>(R.id.contenidos_play).setBackgroundResource(R.drawable.pausa_naranja)
                        StreamingService.playReproductor()
                        intent.putExtra("reproduciendo", true)
                        context.sendBroadcast(intent)
                        // Se acaba de presionar el botón, por ende el estado es playeando
                    }
                } else {
                    // Cargar un nuevo Podcast
                    SingletonHandler.getInstance().cargarListaActual(SingletonHandler.getInstance().obtenerListaActualParcial())
                    funcionPlay()
                }
            } else{
                SingletonHandler.getInstance().cargarListaActual(SingletonHandler.getInstance().obtenerListaActualParcial())
                funcionPlay()
            }

        }
    }

    private fun volverCargar() {
        // Si el usuario toca el layout, debe volver a llamar al servicio para cargar el podcast, en caso
        // de que la llamada inicial haya fallado al no tener internet, pero haya vuelto luego.
        view.findViewById<LinearLayout>(R.id.contenidos_volver_a_cargar).setOnClickListener {
            dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)

            // This retries the same pageGlobal, because a failed call never incremented it.
            if (arguments?.getBoolean("desdeListas", false) == true)
                callContenidosService(listas = true, page = pageGlobal, id = idContenido)
            else
                callContenidosService(page = pageGlobal, id = idContenido)

        }
    }

    // Inicia la reproducción de la lista actual
    private fun funcionPlay() {
        dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)

        val shared = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        val listado = SingletonHandler.getInstance().obtenerListadoListas()

        SingletonHandler.getInstance().setearNoVivo()

        if (listado != null) {
            // The index is read before posicion is reset to 0, so this call uses the stored
            // position while the next call starts from 0.
            val indice = shared.getInt("posicion", 0)
            val editor = shared.edit()
            editor.putInt("posicion", 0)
            // The index must be within the listado bounds, or this lookup throws.
            editor.putString("nombrePrograma", SingletonHandler.getInstance().obtenerListadoListas()[indice].programa.nombre)
            editor.apply()
            editor.commit()

            // Se usa el primer podcast del listado como artículo y como icono
            SingletonHandler.getInstance().cargarArticuloParcial(SingletonHandler.getInstance().obtenerListadoListas()[0])
            SingletonHandler.getInstance().cargarIconoVivo(SingletonHandler.getInstance().obtenerListadoListas()[0].programa.icon)

            // Se carga el "Mini Player" con el podcast del listado
            activity.findViewById<TextView>(R.id.mini_player_programa).text = SingletonHandler.getInstance().obtenerListadoListas()[indice].programa.nombre
            activity.findViewById<TextView>(R.id.mini_player_programa_no_vivo).text = SingletonHandler.getInstance().obtenerListadoListas()[indice].titulo
            activity.findViewById<LinearLayout>(R.id.mini_player_layout_vivo).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.mini_player_layout_no_vivo).visibility = View.VISIBLE

            // se carga el icono del miniplayer
            Glide.with(this).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(activity.findViewById<ImageView>(R.id.mini_player_imagen))

            // se declara el servicio de reproduccion
            val intent = Intent(activity, StreamingService::class.java)
            intent.putExtra("url", SingletonHandler.getInstance().obtenerListadoListas()[indice].source_mp3)
            intent.putExtra("desdeListas", SingletonHandler.getInstance().obtenerListadoListas()[indice].source_mp3)

            // Se reinicia el servicio y se actualizan los botones del menú
            activity.stopService(intent)
            activity.startService(intent)
            activity.findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
            activity.findViewById<ImageButton>(R.id.menu_pause).visibility = View.VISIBLE

            // Se cambia el icono del layout principal al Pausa, para que se pueda dejar de reproducir
            view.findViewById<ImageButton>(R.id.contenidos_play).setBackgroundResource(R.drawable.pausa_naranja)
        }

        // podcastsCargados is replaced on every successful load, so the saved contents list takes
        // every row shown (listado) with its page count; its indices are then those of listado.
        if (podcastsCargados != null) {
            // Se guarda el listado de contenidos actual
            SingletonHandler.getInstance().borrarListaContenidos()
            SingletonHandler.getInstance().cargarListaContenidos(Podcasts(podcastsCargados!!.totPage, listado))
        }

        // Storing the displayed label here is what lets the later section comparisons recognise
        // this list as the one playing.
        SingletonHandler.getInstance().cargarSeccion(view.findViewById<TextView>(R.id.subprograma_seccion).text.toString())

    }

    private fun cargarPreferencias() {

        if (arguments != null) {
            idContenido = arguments.getString("id", "")
            seccion = arguments.getString("seccion", "")
        } else {
            val shared = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            idContenido = shared.getString("idBackPressed", "")
            // Without arguments, the id is rebuilt from the back-pressed values as "id/seccion".
            idContenido = idContenido + "/" + shared.getString("seccionBackPressed","")
        }

        activity.findViewById<TextView>(R.id.header_titulo).text = seccion
        activity.findViewById<TextView>(R.id.header_titulo).visibility = View.VISIBLE

        activity.findViewById<ImageButton>(R.id.go_back).setOnClickListener {
            activity.onBackPressed()
        }
    }

    fun cargarInformacion(podcasts: Podcasts) {

        view.findViewById<RecyclerView>(R.id.listado_recycler).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.listado_recycler).layoutManager = LinearLayoutManager(context)
        // The adapter is created once in funcionPaginado, so records from each page accumulate in
        // it.
        adapterConte!!.add(podcasts.records)
        view.findViewById<RecyclerView>(R.id.listado_recycler).adapter = adapterConte
        view.findViewById<RecyclerView>(R.id.listado_recycler).hasFixedSize()
        cantTotalPaginas = podcasts.totPage

        // La imagen de al costado es la portada del contenido, en caso de que no se haya recibido
        // la imagen desde listas

        if (arguments != null)
            // The cover falls back to the first record's image only on the first page, only
            // when no imagenLista was passed and only when there is a first record.
            if (pageGlobal == 1 && arguments.getString("imagenLista", "") == "" && podcasts.records.size > 0)
                Glide.with(context)
                        .load(podcasts.records[0].programa.img_894)
                        .into(view.findViewById<ImageView>(R.id.listado_portada))

        if (pageGlobal > 1) {
            // On later pages the list is moved back to its first item.
            val lm = view.findViewById<RecyclerView>(R.id.listado_recycler).layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(0, 0)
        }

        // pageGlobal is only advanced after a successful load, so it always names the next page to
        // request. With totPage 3, it goes 1→2→3→4, and the scroll listener stops fetching once it
        // exceeds cantTotalPaginas.
        pageGlobal += 1

        if (dialog != null)
            // Any loading dialog is closed once a page has been rendered.
            dialog!!.dismiss()

        view.findViewById<RelativeLayout>(R.id.contenido_general).visibility = View.VISIBLE
    }

    fun funcionCargar() {
        // A fetch happens with or without arguments, whether or not the stored contents list is
        // empty.
        if (SingletonHandler.getInstance().obtenerListaContenidos().records.size == 0) {
            if (arguments != null) {
                if (arguments.getBoolean("desdeListas", false)) {
                    callContenidosService(listas = true, page = pageGlobal, id = idContenido)
                } else {
                    callContenidosService(page = pageGlobal, id = idContenido)
                }
            } else {
                callContenidosService(page = pageGlobal, id = idContenido)
            }
        } else {
            if (arguments != null) {
                if (arguments.getBoolean("desdeListas", false)) {
                    callContenidosService(listas = true, page = pageGlobal, id = idContenido)
                } else {
                    callContenidosService(page = pageGlobal, id = idContenido)
                }
            } else {
                callContenidosService(page = pageGlobal, id = idContenido)
            }
        }
    }

    // Scroll listener, esta parte maneja el paginado de ContenidosView
    private fun funcionPaginado() {

        // A new adapter is created before the first load, so cargarInformacion always finds it.
        adapterConte = AdapterContenidos(context)

        //carga inicial
        funcionCargar()

        //listener de scroll
        view.findViewById<NestedScrollView>(R.id.nested).setOnScrollChangeListener { nestedScrollView: NestedScrollView, _, scrollY, _, _ ->
            if (scrollY > 0) {
                //si se llegó al final del scroll
                if (scrollY == nestedScrollView.getChildAt(nestedScrollView.childCount - 1).measuredHeight - nestedScrollView.measuredHeight) {
                    //si el pageGlobal es el mismo o menor que la cantidad total de paginas
                    if (pageGlobal <= cantTotalPaginas) {
                        dialog = FormatoHandler.showLoadingDialog(Dialog(context), context)

                        if (arguments?.getBoolean("desdeListas", false) == true)
                            callContenidosService(listas = true, page = pageGlobal, id = idContenido)
                        else
                            callContenidosService(page = pageGlobal, id = idContenido)
                    }
                }
            }
        }
    }

    // Llamaremos a esta función tantas veces como requiera
    private fun callContenidosService(listas: Boolean = false, page: Int, id: String) {
        if (presenter != null) {
            presenter!!.contenidosService(listas, page, id, object : ContenidosInterface.ContenidosCallback {
                override fun onSuccess(podcasts: Podcasts) {
                    if (view == null) return

                    // Si todavia está reproduciendo, o pasó por la función de PLay en contenidos
                    // Traer el ícono dinámico de reproduccion según la reproduccion actual
                    if(StreamingService.playerNotNull() && SingletonHandler.getInstance().obtenerSeccion() == view.findViewById<TextView>(R.id.subprograma_seccion).text.toString()) {
                        if(StreamingService.reproduciendo())
                            view.findViewById<ImageButton>(R.id.contenidos_play).setBackgroundResource(R.drawable.pausa_naranja)
                        else
                            view.findViewById<ImageButton>(R.id.contenidos_play).setBackgroundResource(R.drawable.play_naranja)
                    }

                    // Se guarda el podcast para usarlo al reproducir
                    podcastsCargados = podcasts

                    // Se oculta el botón volver a cargar
                    view.findViewById<LinearLayout>(R.id.contenidos_volver_a_cargar).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.contenidos_layout1).visibility = View.VISIBLE

                    // Llamada al método para cargar la información recibida del servicio (Recycler)
                    cargarInformacion(podcasts)

                    // Se muestra el contenido general
                    view.findViewById<RelativeLayout>(R.id.contenido_general).visibility = View.VISIBLE
                }

                override fun onError() {
                    if (view == null) return
                    if (dialog != null)
                        dialog!!.dismiss()
                    view.findViewById<RelativeLayout>(R.id.contenido_general).visibility = View.VISIBLE
                    // On a service error the layout1 block is hidden, but the retry layout is not
                    // shown.
                    view.findViewById<LinearLayout>(R.id.contenidos_layout1).visibility = View.GONE
                    FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_inesperado), R.drawable.error_inesperado, context)
                }

            })
        }
    }

    override fun onInternetError() {
        // Se oculta el dialog de carga (en caso de que exista), se muestra el error
        // y el layout para poder volver a cargar el podcast.
        if (dialog != null)
            dialog!!.dismiss()

        FormatoHandler.mostrarError(Dialog(context), getString(R.string.error_internet), R.drawable.error_internet, context)
        view.findViewById<LinearLayout>(R.id.contenidos_layout1).visibility = View.GONE
        // After an internet error, the retry layout is shown so the user can request the same page
        // again.
        view.findViewById<LinearLayout>(R.id.contenidos_volver_a_cargar).visibility = View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.contenido_general).visibility = View.VISIBLE
    }

    fun cargarFuentes() {
        val extraBold = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
        val semiBold = Typeface.createFromAsset(context.assets, "Raleway-SemiBold.ttf")
        //Seteo de fuentes
        view.findViewById<TextView>(R.id.subprograma_seccion).typeface = extraBold
        view.findViewById<TextView>(R.id.contenidos_no_se_han_encontrado).typeface = semiBold
    }
}
