/*
 * Runs the podcast player screen: it shows the current item's cover, title, date, program and
 * section, and drives StreamingService through startService intents and its static members. The
 * position in the list is kept twice: in the field posicion and under "posicion" in the
 * "Preferencias" SharedPreferences. avanzarORetroceder steps through the stored value, the button
 * handlers step the field, and setearPreferencias writes the field back to storage. onCreate loads
 * the list, fonts and first button state. onResume registers one receiver for seven broadcast
 * actions, which update the seek bar and play/pause buttons or step through the list, and onPause
 * unregisters it. The loading dialog lives in the companion so a broadcast can close it.
 */
package norsatra.com.norsatra.views

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import norsatra.com.norsatra.R
import norsatra.com.norsatra.interfaces.StreamingInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.RedesSociales

import java.util.ArrayList

/**
 * Implements StreamingInterface.View; onInternetError is the override shown here.
 */
class PlayerView : Activity(), StreamingInterface.View {
    /**
     * Index into listadoContenido of the item on screen. The share, play, next and previous
     * handlers read it when tapped, and cargarPreferencias seeds it from the stored "posicion".
     */
    private var posicion: Int = 0
    /**
     * Taken from the "otroArticulo" extra in onCreate and again on every onResume.
     * funcionalidadPlayStop reads it to choose between restarting the service and toggling the
     * player, and clears it afterwards.
     */
    private var desdeArticulo: Boolean = false
    /**
     * Starts as an empty list rather than null, so the first cargarPreferencias call fills it from
     * the singleton.
     */
    private var listadoContenido: ArrayList<Podcasts.Podcast>? = ArrayList()

    /**
     * One instance is registered under seven filters in onResume, so the single unregisterReceiver
     * in onPause removes all of them.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent!!.action) {
                "ACTION_ANT" -> {
                    avanzarORetroceder(context, -1)
                }
                "ACTION_SIG" -> {
                    avanzarORetroceder(context, 1)
                }
                "ACTION_SEEK_UPDATE" -> {
                    // The seek bar counts in seconds, since onStopTrackingTouch multiplies by 1000
                    // for seekTo, so "duracionAct" is read as whole seconds.
                    findViewById<SeekBar>(R.id.reproductor_progreso).progress = intent.extras!!.getInt("duracionAct", 0)
                }

                "ACTION_PLAY" -> {
                    // ACTION_PLAY puts the screen in the playing state by showing pausa;
                    // ACTION_STOP below does the reverse.
                    findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE
                    findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
                }

                "ACTION_STOP" -> {
                    findViewById<ImageButton>(R.id.reproductor_play).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.GONE
                }

                "SIGUIENTE_ARTICULO" -> {
                    // Handled exactly like ACTION_SIG: a step of +1 through the stored position.
                    avanzarORetroceder(context, 1)
                }

                "ACTION_SEEK" -> {
                    // ACTION_SEEK carries the total length twice, as display text in "duracion"
                    // and as seconds in "duracionSegundos" for the bar's max. Receiving it closes
                    // the loading dialog opened when a new item was started.
                    findViewById<TextView>(R.id.seek_tiempo_final).text = intent.extras!!.getString("duracion","")
                    findViewById<SeekBar>(R.id.reproductor_progreso).max = intent.extras!!.getInt("duracionSegundos", 0)
                    PlayerView.ocultarDialog()
                }
            }
        }
    }

    /**
     * sumarRestar is -1 or +1 at every call site. Example with three items and stored position 2,
     * step +1: indice becomes 3, which is out of range. The stored value is put back to 2, and
     * siguiente is hidden because 2 equals size - 1.
     */
    fun avanzarORetroceder(context: Context, sumarRestar : Int){
        val preferencias = getSharedPreferences("Preferencias", 0)
        // apply() updates the in-memory preferences at once, so the getInt just below already sees
        // the new value.
        preferencias.edit().putInt("posicion", preferencias.getInt("posicion",0) + sumarRestar).apply()

        val indice = preferencias.getInt("posicion", 0)

        // Outside the list nothing is loaded and the index is put back, so the visibility checks
        // below run against the last valid index.
        if (indice in 0 until listadoContenido!!.size){
            // The same indice selects the program from the singleton's obtenerListadoListas and
            // the podcast from listadoContenido.
            SingletonHandler.getInstance().cargarProgramaActual(SingletonHandler.getInstance().obtenerListadoListas()[indice].programa)
            SingletonHandler.getInstance().cargarIconoVivo(SingletonHandler.getInstance().obtenerListadoListas()[indice].programa.icon)
            // Closed again by ocultarDialog when ACTION_SEEK arrives.
            dialog = FormatoHandler.showLoadingDialog(dialog, context)
            // Syncing the field lets the share and play handlers act on the item just loaded.
            posicion = indice
            val podcast: Podcasts.Podcast = listadoContenido?.get(preferencias.getInt("posicion", 0))!!
            // Rebinds every control with the new source_mp3 and maximizar false. The one-item
            // branch of the play handler plays that captured URL.
            manejadorControles(podcast.source_mp3, false)
            findViewById<SeekBar>(R.id.reproductor_progreso).progress = 0
            // Uses the defaults maximizar = false and play = false.
            comenzarReproductor(podcast.source_mp3)
            visibilidadBotones()
            actualizarVista(podcast.programa.nombre, podcast.media.img_894x503, podcast.fechaEmision_dmy, podcast.titulo, podcast.seccion.nombre, podcast.programa.icon)
            // Here programa.icon fills the portada360 slot, while the play handler passes
            // media.img_mini there. indice is stored again under "posicion".
            setearPreferencias(podcast.programa.nombre, podcast.media.img_894x503, podcast.programa.icon, podcast.fechaEmision_dmy, podcast.titulo, podcast.resumen, podcast.source_mp3, indice)
            findViewById<TextView>(R.id.seek_tiempo_reproduciendo).text = "0"
            // Shown unconditionally after a successful step. The checks below can only hide
            // buttons, never show siguiente.
            findViewById<ImageButton>(R.id.reproductor_anterior).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE
            findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
        } else preferencias.edit().putInt("posicion", indice - sumarRestar).apply()
        // Re-reads the stored value, so after an out-of-range step this compares the restored
        // index.
        if(preferencias.getInt("posicion",0) == listadoContenido!!.size - 1){
            findViewById<ImageButton>(R.id.reproductor_siguiente).visibility = View.GONE
        }
        if(preferencias.getInt("posicion",0) == 0){
            findViewById<ImageButton>(R.id.reproductor_anterior).visibility = View.GONE

        }

    }
    /**
     * intent.extras is dereferenced with !!, so the activity must be started with extras.
     */
    override fun onResume() {
        super.onResume()

        this.desdeArticulo = intent.extras!!.getBoolean("otroArticulo", false)

        // Each filter holds one action, all delivered to the same receiver.
        registerReceiver(receiver, IntentFilter("ACTION_ANT"))
        registerReceiver(receiver, IntentFilter("ACTION_SIG"))
        registerReceiver(receiver, IntentFilter("ACTION_SEEK"))
        registerReceiver(receiver, IntentFilter("ACTION_SEEK_UPDATE"))
        registerReceiver(receiver, IntentFilter("ACTION_PLAY"))
        registerReceiver(receiver, IntentFilter("ACTION_STOP"))
        registerReceiver(receiver, IntentFilter("SIGUIENTE_ARTICULO"))
    }

    override fun onPause() {
        super.onPause()

        // unregisterReceiver drops every registration of this receiver in one call, matching the
        // seven made in onResume.
        unregisterReceiver(receiver)
    }

    override fun onDestroy() {
        // A loading dialog still up when the screen closes goes with it.
        ocultarDialog()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.streaming)
        // The whole player is hidden while it is filled, then shown at the end of onCreate.
        this.findViewById<RelativeLayout>(R.id.player_general).visibility = View.GONE

        desdeArticulo = intent.extras!!.getBoolean("otroArticulo", false)

        // Initial max from the service. It is replaced when ACTION_SEEK delivers
        // "duracionSegundos".
        findViewById<SeekBar>(R.id.reproductor_progreso).max = StreamingService.getDuracion()

        // cargarPreferencias must run first: visibilidadBotonesInicial reads the list size it
        // fills.
        cargarPreferencias()
        cargarFuentes()
        visibilidadBotonesInicial()

        this.findViewById<RelativeLayout>(R.id.player_general).visibility = View.VISIBLE
    }

    /**
     * Acts only on a one-item list. It mirrors the service's playing state on play/pausa, hides
     * both arrows, and shows and rebinds the singleton's current article rather than the list
     * item.
     */
    private fun visibilidadBotonesInicial() {
        if(listadoContenido != null && listadoContenido!!.size == 1){

            when (StreamingService.reproduciendo()) {
                true -> {
                    findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE
                    findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
                }

                false -> {
                    findViewById<ImageButton>(R.id.reproductor_play).visibility = View.VISIBLE
                    findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.GONE
                }
            }

            findViewById<ImageButton>(R.id.reproductor_anterior).visibility = View.GONE
            findViewById<ImageButton>(R.id.reproductor_siguiente).visibility = View.GONE

            val podcast = SingletonHandler.getInstance().obtenerArticuloActual()
            actualizarVista(podcast.programa.nombre, podcast.media.img_894x503, podcast.fechaEmision_dmy, podcast.titulo, podcast.seccion.nombre, podcast.programa.icon)
            this.manejadorControles(SingletonHandler.getInstance().obtenerArticuloActual().source_mp3, false)
        }
    }

    override fun onInternetError() {
        // Each error shows in a new Dialog built on this activity.
        FormatoHandler.mostrarError(Dialog(this), getString(R.string.error_internet), R.drawable.error_internet, this)
    }

    /**
     * Reads the stored position and fills the list on the first call only, while it is still
     * empty. If the singleton's records are empty too, the current article is added so the list
     * has one item.
     */
    private fun cargarPreferencias() {
        val preferencias = getSharedPreferences("Preferencias", 0)
        val nombre = preferencias.getString("nombrePrograma", "")
        var maximizar = false

        if (intent.extras != null) {
            // maximizar is only passed on, through manejadorControles, to the service intent.
            maximizar = intent.getBooleanExtra("maximizar", false)
        }

        this.posicion = preferencias.getInt("posicion", 0)

        if (this.listadoContenido != null && this.listadoContenido!!.size == 0) {
            this.listadoContenido = SingletonHandler.getInstance().obtenerListaContenidos().records
            // Set to the stored program name, then overwritten by actualizarVista below with
            // seccion.nombre.
            this.findViewById<TextView>(R.id.articulo_seccion).text = nombre


            if (listadoContenido != null && listadoContenido!!.size == 0) {
                listadoContenido?.add(SingletonHandler.getInstance().obtenerArticuloActual())
            }
        }

        // The stored posicion must be a valid index into the list, as no bounds check is made
        // here.
        val podcast = this.listadoContenido!![posicion]

        actualizarVista(podcast.programa.nombre, podcast.media.img_894x503,
                podcast.fechaEmision_dmy, podcast.titulo, podcast.seccion.nombre, podcast.programa.icon)
        visibilidadBotones()
        this.manejadorControles(podcast.source_mp3, maximizar)

        // finish() followed by overridePendingTransition gives the slide-down exit animation.
        this.findViewById<LinearLayout>(R.id.player_cerrar).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@PlayerView.finish()
                        this@PlayerView.overridePendingTransition(R.anim.stay, R.anim.slide_down)
                    }

                })

    }

    /**
     * Each call sends a new intent to the same StreamingService with "url", "maximizar" and
     * "play". Both flags default to false.
     */
    private fun comenzarReproductor(streaming: String, maximizar: Boolean = false, play: Boolean = false) {
        val intent = Intent(this, StreamingService::class.java)
        intent.putExtra("url", streaming)
        intent.putExtra("maximizar", maximizar)
        intent.putExtra("play", play)

        startService(intent)
    }

    /**
     * Each call replaces all listeners. streaming and maximizar are captured by the closures and
     * stay fixed until the next call.
     */
    private fun manejadorControles(streaming: String, maximizar: Boolean) {

        // The share and play handlers read the item at posicion when tapped, so they follow next
        // and previous.
        this.findViewById<ImageButton>(R.id.player_compartir)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val podcast: Podcasts.Podcast? = listadoContenido?.get(posicion)
                        // Shares the title and url of the item at the current posicion.
                        RedesSociales.compartirRedesSociales(this@PlayerView, podcast!!.titulo, podcast.url)

                    }
                })

        this.findViewById<ImageButton>(R.id.reproductor_siguiente)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE

                        // An item with an empty source_mp3 is stepped over, but only one such item
                        // in a row is skipped. With nothing after it, the step is undone.
                        posicion++
                        val podcast = listadoContenido?.get(posicion)!!
                        if(podcast.source_mp3 == ""){
                            // Example with [A, B(empty), C] at posicion 0: the step lands on 1, B
                            // is empty and 1 < 2, so posicion becomes 2 and C plays. With [A,
                            // B(empty)] the step lands on 1, and since 1 is not below 1, posicion
                            // returns to 0.
                            posicion += if (posicion < listadoContenido!!.size - 1) 1 else -1
                        }
                        funcionalidadSiguienteAtras(maximizar)
                        // Opened after the service has been started. It is closed by ACTION_SEEK.
                        dialog = FormatoHandler.showLoadingDialog(dialog, this@PlayerView)
                        MainView.mostrarAnterior(this@PlayerView)
                        // The siguiente change is passed to MainView only when the new position is
                        // the last index.
                        if (posicion == listadoContenido?.size!! - 1) {
                            MainView.ocultarSiguiente(this@PlayerView)
                        }
                        MainView.ocultarPlay(this@PlayerView)

                    }
                })

        this.findViewById<ImageButton>(R.id.reproductor_anterior)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE

                        // The same skip applies backwards: one item with an empty source_mp3 is
                        // passed over, or the step is undone at the start of the list.
                        posicion--
                        val podcast = listadoContenido?.get(posicion)!!
                        if(podcast.source_mp3 == ""){
                            // Example with [A(empty), B] at posicion 1: the step lands on 0, A is
                            // empty and 0 is not above 0, so posicion -= -1 brings it back to 1.
                            posicion -= if (posicion > 0) 1 else -1
                        }
                        funcionalidadSiguienteAtras(maximizar)
                        dialog = FormatoHandler.showLoadingDialog(dialog, this@PlayerView)
                        MainView.mostrarSiguiente(this@PlayerView)
                        if (posicion == 0) {
                            MainView.ocultarAnterior(this@PlayerView)
                        }
                        MainView.ocultarPlay(this@PlayerView)
                    }
                })

        // With more than one item the current item's source_mp3 is played. With exactly one, the
        // streaming captured from the last manejadorControles call is played. With an empty list
        // neither branch runs, but the buttons still flip and the broadcast is still sent.
        this.findViewById<ImageButton>(R.id.reproductor_play)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val podcast: Podcasts.Podcast? = listadoContenido?.get(posicion)

                        when {

                            listadoContenido!!.size > 1 ->  {
                                this@PlayerView.visibilidadBotones()
                                setearPreferencias(podcast!!.programa.nombre, podcast.media.img_894x503, podcast.media.img_mini,
                                        podcast.fechaEmision_dmy, podcast.titulo, podcast.resumen, podcast.source_mp3, this@PlayerView.posicion)
                                this@PlayerView.funcionalidadPlayStop(podcast.source_mp3, maximizar)
                            }

                            listadoContenido != null && listadoContenido!!.size == 1 -> {
                                this@PlayerView.visibilidadBotones()
                                this@PlayerView.setearPreferencias(podcast!!.programa.nombre, podcast.media.img_894x503,
                                        podcast.media.img_mini, podcast.fechaEmision_dmy, podcast.titulo, podcast.resumen,
                                        podcast.source_mp3, this@PlayerView.posicion)

                                this@PlayerView.funcionalidadPlayStop(streaming, maximizar)
                            }

                        }
                        // The buttons are set to the playing state whichever branch
                        // funcionalidadPlayStop took, including a pause.
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.VISIBLE
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_play).visibility = View.GONE

                        // Broadcasts the new playing state under "ACTION_ACTUALIZAR_ICONO" with
                        // "reproduciendo" true; the pause handler sends false.
                        val broadcastMenu = Intent()
                        broadcastMenu.action = "ACTION_ACTUALIZAR_ICONO"
                        broadcastMenu.putExtra("reproduciendo", true)
                        sendBroadcast(broadcastMenu)

                        MainView.ocultarPlay(this@PlayerView)
                        val notificationManager =
                                this@PlayerView.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(200)
                    }
                })

        this.findViewById<ImageButton>(R.id.reproductor_pausa)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_pausa).visibility = View.GONE
                        this@PlayerView.findViewById<ImageButton>(R.id.reproductor_play).visibility = View.VISIBLE

                        // Pausing goes straight to the service and bypasses funcionalidadPlayStop,
                        // so desdeArticulo is left unchanged.
                        StreamingService.pausarReproductor()

                        val broadcastMenu = Intent()
                        broadcastMenu.action = "ACTION_ACTUALIZAR_ICONO"
                        broadcastMenu.putExtra("reproduciendo", false)
                        sendBroadcast(broadcastMenu)

                        MainView.ocultarPausa(this@PlayerView)

                        val notificationManager =
                                this@PlayerView.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(200)
                    }
                })

        this.findViewById<SeekBar>(R.id.reproductor_progreso)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        // Converts seconds to milliseconds, for example progress 90 seeks to
                        // 90000.
                        if (StreamingService.mediaPlayer != null) StreamingService.mediaPlayer!!.seekTo(seekBar.progress * 1000)
                    }

                    // Runs for user drags and for programmatic updates such as ACTION_SEEK_UPDATE.
                    // Remaining time is the duration in seconds minus progress: 300000 ms at
                    // progress 90 gives formateoTiempo(210, true) = "-3:30".
                    override fun onProgressChanged(seekBar: SeekBar, progreso: Int, fromUser: Boolean) {
                        this@PlayerView.findViewById<TextView>(R.id.seek_tiempo_reproduciendo).text = this@PlayerView.formateoTiempo(progreso)
                        this@PlayerView.findViewById<TextView>(R.id.seek_tiempo_final).text = this@PlayerView.formateoTiempo(StreamingService.mediaPlayer!!.duration / 1000 - progreso, true)
                        findViewById<SeekBar>(R.id.reproductor_progreso).progress = progreso
                    }
                })
    }

    /**
     * Turns seconds into m:ss. For example, 5 gives "0:05", 45 gives "0:45", and 125 gives "2:05";
     * formatearFin adds a leading "-".
     */
    private fun formateoTiempo(tiempo: Int, formatearFin: Boolean = false): String {
        val prefijo: String = if (formatearFin) "-" else ""
        val tiempoString: String
        if (tiempo < 60) {
            tiempoString = if (tiempo < 10) "0:0$tiempo" else "0:$tiempo"
        } else {
            val minutos: Int = tiempo / 60
            val segundos: Int = tiempo % 60
            tiempoString = "$minutos:" + if (segundos < 10) "0$segundos" else segundos
        }
        return prefijo+tiempoString
    }

    /**
     * When desdeArticulo is set and a player exists, a paused player is marked playing and the
     * service is sent the URL with play false. A playing one has the service stopped and restarted
     * with play true. Otherwise an existing player is toggled in place, and with no player the
     * service is started with play true. The flag is false after any branch except the first.
     */
    private fun funcionalidadPlayStop(streaming: String, maximizar: Boolean) {
        if (this@PlayerView.desdeArticulo && StreamingService.playerNotNull() && !StreamingService.reproduciendo()) {
            StreamingService.cambiarReproduciendo(true)
            this@PlayerView.comenzarReproductor(streaming)
        } else if (this@PlayerView.desdeArticulo && StreamingService.playerNotNull() && StreamingService.reproduciendo()) {
            stopService(Intent(this@PlayerView, StreamingService::class.java))
            this@PlayerView.desdeArticulo = false
            this@PlayerView.comenzarReproductor(streaming, maximizar, true)
        } else {
            if (StreamingService.reproduciendo() && StreamingService.playerNotNull()) {
                StreamingService.mediaPlayer!!.pause()
                StreamingService.cambiarReproduciendo(false)
            } else if (!StreamingService.reproduciendo() && StreamingService.playerNotNull()) {
                StreamingService.mediaPlayer!!.start()
                StreamingService.cambiarReproduciendo(true)
            } else {
                this@PlayerView.comenzarReproductor(streaming, maximizar, true)
            }
            this@PlayerView.desdeArticulo = false
        }
    }

    /**
     * Loads the item at posicion into the singleton and starts it with play false. It then
     * refreshes the buttons, view, stored preferences and the elapsed label. Callers open the
     * loading dialog after this returns.
     */
    private fun funcionalidadSiguienteAtras(maximizar: Boolean) {
        this@PlayerView.findViewById<SeekBar>(R.id.reproductor_progreso).progress = 0
        val podcast: Podcasts.Podcast? = this@PlayerView.listadoContenido?.get(this@PlayerView.posicion)
        SingletonHandler.getInstance().cargarArticulo(podcast)
        SingletonHandler.getInstance().cargarIconoVivo(podcast!!.programa.icon)
        comenzarReproductor(podcast.source_mp3, maximizar, false)
        this@PlayerView.visibilidadBotones()
        actualizarVista(podcast.programa.nombre, podcast.media.img_894x503, podcast.fechaEmision_dmy, podcast.titulo, podcast.seccion.nombre, podcast.programa.icon)
        // programa.icon again fills the portada360 slot, as in avanzarORetroceder.
        setearPreferencias(podcast.programa.nombre, podcast.media.img_894x503, podcast.programa.icon, podcast.fechaEmision_dmy, podcast.titulo, podcast.resumen, podcast.source_mp3, this@PlayerView.posicion)
        this@PlayerView.findViewById<TextView>(R.id.seek_tiempo_reproduciendo).text = "0"
    }

    /**
     * anterior is hidden at index 0 and siguiente at the last index; both are hidden for a
     * one-item list.
     */
    private fun visibilidadBotones() {
        if (this.listadoContenido?.size!! > 0) {
           this.findViewById<ImageButton>(R.id.reproductor_anterior).visibility = if (posicion == 0) View.GONE else View.VISIBLE
           this.findViewById<ImageButton>(R.id.reproductor_siguiente).visibility = if (posicion == this.listadoContenido!!.size - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Glide loads the cover and program icon asynchronously into their views, and the date is
     * formatted through FormatoHandler.formatearFecha.
     */
    private fun actualizarVista(nombrePrograma: String, portada: String, fecha: String, titulo: String, seccion: String, icono: String) {
        Glide.with(this)
                .load(portada).into(this.findViewById<RoundedImageView>(R.id.player_portada))

        this.findViewById<TextView>(R.id.player_resumen).text = titulo
        this.findViewById<TextView>(R.id.player_fecha).text = FormatoHandler.formatearFecha(fecha)
        this.findViewById<TextView>(R.id.player_nombre_programa).text = nombrePrograma
        this.findViewById<TextView>(R.id.articulo_seccion).text = seccion
        Glide.with(this)
                .load(icono).into(this.findViewById<ImageView>(R.id.articulo_icono_programa))
    }

    /**
     * Stores the active item under the "...Activo" keys plus "posicion". "vivo" is written as
     * false on every call.
     */
    private fun setearPreferencias(nombre: String, portada: String, portada360: String,
                                   fecha: String, titulo: String, resumen: String,
                                   streaming: String, posicion: Int) {
        val preferencias = getSharedPreferences("Preferencias", 0)
        val editor = preferencias.edit()

        editor.putString("nombreProgramaActivo", nombre)
        editor.putString("portadaActivo", portada)
        editor.putString("portada360Activo", portada360)
        editor.putString("fechaActivo", fecha)
        editor.putString("tituloActivo", titulo)
        editor.putString("resumenActivo", resumen)
        editor.putString("streamingActivo", streaming)
        editor.putBoolean("vivo", false)
        editor.putInt("posicion", posicion)

        // apply() queues the write in the background, and the commit() that follows writes
        // synchronously on the calling thread.
        editor.apply()
        editor.commit()
    }

    /**
     * Both fonts come from the app's assets: ExtraBold for the title and SemiBold for section,
     * program and date.
     */
    private fun cargarFuentes() {
        val extraBold = Typeface.createFromAsset(assets, "Raleway-ExtraBold.ttf")
        val semiBold = Typeface.createFromAsset(assets, "Raleway-SemiBold.ttf")
        this.findViewById<TextView>(R.id.articulo_seccion)
                .setTypeface(semiBold)
        this.findViewById<TextView>(R.id.player_resumen)
                .setTypeface(extraBold)
        this.findViewById<TextView>(R.id.player_nombre_programa)
                .setTypeface(semiBold)
        this.findViewById<TextView>(R.id.player_fecha)
                .setTypeface(semiBold)
    }

    companion object {
        /**
         * Kept in the companion so the receiver can close it through ocultarDialog. Only the most
         * recent dialog is held: a new one dismisses it, and ocultarDialog dismisses and drops it.
         */
        private var dialog: Dialog? = null

        /**
         * Does nothing when no dialog is held. It is called from onDestroy and from the
         * ACTION_SEEK branch of the receiver.
         */
        fun ocultarDialog() {
            if (dialog != null) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }

}
