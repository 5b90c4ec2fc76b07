/*
 * Shows the live-program player screen and drives a shared ExoPlayer audio stream from it. On
 * creation it hides the content and shows a loading dialog, then asks the presenter for the
 * current time. On success it stores that time in horaActual and builds the view from the live
 * program held by SingletonHandler: images, staff, social links and a seek bar that advances one
 * unit per second across the program's time slot. Play and pause act on the ExoPlayer kept in
 * SingletonHandler, creating it on first play. Play and pause changes are shared with other
 * screens through broadcasts in both directions.
 */
package norsatra.com.norsatra.views

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer
import com.google.android.exoplayer.SampleSource
import com.google.android.exoplayer.TrackRenderer
import com.google.android.exoplayer.extractor.ExtractorSampleSource
import com.google.android.exoplayer.upstream.Allocator
import com.google.android.exoplayer.upstream.DataSource
import com.google.android.exoplayer.upstream.DefaultAllocator
import com.google.android.exoplayer.upstream.DefaultUriDataSource
import com.google.android.exoplayer.util.Util
import com.makeramen.roundedimageview.RoundedImageView

import norsatra.com.norsatra.R
import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.StreamingInterface
import norsatra.com.norsatra.models.Hora
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.StreamingPresenter
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.RedesSociales

/**
 * Acts as the View side of StreamingInterface, so the presenter can report an internet failure
 * back through onInternetError.
 */
class PlayerVivoView : AppCompatActivity(), StreamingInterface.View {

    /**
     * Created in onCreate before callHoraService, which dereferences it with !!.
     */
    private var presenter: StreamingInterface.Presenter? = null
    /**
     * Current time as "HH:MM", filled by the Hora callback and read by calcularProgreso; it stays
     * empty until the first successful response.
     */
    var horaActual = ""
    /**
     * Loading dialog; the Hora callbacks and onInternetError dismiss it through a null-safe call.
     */
    var dialog: Dialog? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.streaming_vivo)

        // Runs after setContentView because findViewById needs the inflated layout;
        // mostrarAlCargar undoes it once the Hora request answers.
        ocultarHastaCargar() // Esto is so that other elements are not shown until the information has been loaded.

        presenter = StreamingPresenter(this, this)

        // The callbacks dismiss the dialog, and a retry replaces it with a new one.
        dialog = FormatoHandler.showLoadingDialog(Dialog(this), this) // Shows the loading dialog.

        // The view content depends on horaActual, so everything data-driven waits for this
        // request's callback.
        callHoraService() // Starts Hora service call
 
        // Sets initial play/pause visibility only from whether a player exists; cargarVista later
        // refines it using playWhenReady.
        controlesExoPlayer() // Sets event listeners.

        cargarFuentes() // Sets font types.

        // The retry button is shown only by the error paths; it shows the loading dialog again and
        // repeats the same request with the same callbacks.
        findViewById<View>(R.id.programas_volver_a_cargar).setOnClickListener {
            dialog = FormatoHandler.showLoadingDialog(dialog, this)
            callHoraService()
        }

        findViewById<View>(R.id.player_cerrar).setOnClickListener {
            finish()
            // Called right after finish so the closing screen uses the slide-down exit animation.
            overridePendingTransition(R.anim.stay, R.anim.slide_down)
            dialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Buttons follow play/stop broadcasts from elsewhere only while this screen is in the
        // foreground.
        registerReceiver(receiver, IntentFilter("ACTION_PLAY"))
        registerReceiver(receiver, IntentFilter("ACTION_STOP"))
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the receiver is never left registered after the screen pauses.
        unregisterReceiver(receiver)
    }

    /**
     * Mirrors play state coming from outside this screen: ACTION_PLAY shows the pause button and
     * ACTION_STOP shows the play button.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent : Intent) {
            when(intent.action){
                "ACTION_PLAY" -> {
                    findViewById<View>(R.id.reproductor_vivo_play).visibility = View.GONE
                    findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.VISIBLE
                }
                "ACTION_STOP" -> {
                    findViewById<View>(R.id.reproductor_vivo_play).visibility = View.VISIBLE
                    findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.GONE
                }
            }

        }
    }


    /**
     * Hides the player area, the three content blocks and the seek bar so no empty widgets flash
     * before data arrives.
     */
    private fun ocultarHastaCargar(){
        findViewById<View>(R.id.reprod).visibility = View.GONE
        findViewById<View>(R.id.vivo_layout1).visibility = View.GONE
        findViewById<View>(R.id.vivo_layout2).visibility = View.GONE
        findViewById<View>(R.id.vivo_layout3).visibility = View.GONE
        findViewById<View>(R.id.reproductor_vivo_progreso).visibility = View.GONE
    }

    /**
     * Reverses ocultarHastaCargar; both Hora callbacks call it, so the blocks are restored on
     * error as well.
     */
    fun mostrarAlCargar(){
        findViewById<View>(R.id.reprod).visibility = View.VISIBLE
        findViewById<View>(R.id.vivo_layout1).visibility = View.VISIBLE
        findViewById<View>(R.id.vivo_layout2).visibility = View.VISIBLE
        findViewById<View>(R.id.vivo_layout3).visibility = View.VISIBLE
        findViewById<View>(R.id.reproductor_vivo_progreso).visibility = View.VISIBLE
    }

    /** Hace el request al servicio 'Hora'. En caso de error muestra mensaje. **/
    private fun callHoraService() {
        // Callbacks run in this order on success: hide retry, show the content, store the time,
        // build the view, dismiss the dialog, reveal the hidden blocks. horaActual must be set
        // before cargarVista, because the seek bar progress is computed from it.
        presenter!!.horaService(object: StreamingInterface.HoraCallback {
            override fun onSuccess(hora: Hora) {
                findViewById<View>(R.id.programas_volver_a_cargar).visibility = View.GONE
                findViewById<View>(R.id.vivo_layout_general).visibility = View.VISIBLE

                horaActual = hora.now.hora
                cargarVista()
                dialog?.dismiss()

                mostrarAlCargar()
            }

            // On failure the general layout is hidden and the retry button shown, then an error
            // dialog is opened.
            override fun onError() {
                dialog?.dismiss()
                findViewById<View>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
                findViewById<View>(R.id.vivo_layout_general).visibility = View.GONE
                mostrarAlCargar()

                FormatoHandler.mostrarError(Dialog(this@PlayerVivoView),getString(R.string.error_inesperado), R.drawable.error_inesperado, this@PlayerVivoView)
            }
        })
    }

    /** Carga la vista con informacion sobre el programa en vivo. **/
    fun cargarVista(){

        //region Manejo del boton de radio y pausa.

        if(SingletonHandler.getInstance().obtenerExoPlayer() != null){
            // playWhenReady tells whether the shared player is currently meant to be playing, so
            // the visible button is the opposite action.
            if (SingletonHandler.getInstance().obtenerExoPlayer()!!.playWhenReady){
                findViewById<View>(R.id.reproductor_vivo_play).visibility = View.GONE
                findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.reproductor_vivo_play).visibility = View.VISIBLE
                findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.GONE
            }
        }

        //endregion

        val programa = SingletonHandler.getInstance().obtenerProgramaVivo()

        /** Carga las imagenes con Glide **/
        Glide.with(this).load(programa.img_894).into(findViewById<View>(R.id.player_vivo_portada) as RoundedImageView)
        // The program icon also acts as a link to the program page; see redesSociales.
        Glide.with(this).load(programa.icon).into(findViewById<View>(R.id.icono_programa) as ImageView)

        (findViewById<View>(R.id.player_vivo_resumen) as TextView).text = programa.nombre

        // Staff names joined by cargarStaff, for example two members X and Y give "X - Y".
        val staff = findViewById<View>(R.id.player_vivo_staff) as TextView
        staff.text = cargarStaff(programa)

        redesSociales(programa)

        // The time bar is set only when this screen was opened with extras; the "hora" extra is
        // expected as "start|end", each part in "HH:MM".
        if(intent.extras != null){

            val hora = intent.extras!!.getString("hora") as String

            (findViewById<View>(R.id.seek_tiempo_reproduciendo) as TextView).text = hora.split("|")[0]

            val fin = hora.split("|").last()

            // The shown end time is one minute after the slot's end. For end "10:30" it shows
            // "10:31", for "10:59" the minute reaches 60 and rolls over to "11:00", and for
            // "23:59" it becomes "00:00".
            val min = fin.split(":").last()
            var minutoFin = min.toInt()

            minutoFin++

            var hs = fin.split(":")[0].toInt().toString()
            var minFinal = String.format("%02d", minutoFin)

            if(minutoFin == 60){
                if(fin.split(":")[0] == "23") {
                    hs = "00"
                    minFinal = "00"
                }else{
                    hs = (hs.toInt()+1).toString()
                    minFinal = "00"
                }
            }


            (findViewById<View>(R.id.seek_tiempo_final) as TextView).text = "$hs:$minFinal"

            (findViewById<View>(R.id.reproductor_vivo_progreso) as SeekBar).max = calcularMaxSeekBar(hora.split("|")[0], hora.split("|").last())
            (findViewById<View>(R.id.reproductor_vivo_progreso) as SeekBar).progress = calcularProgreso(hora.split("|")[0])
            (findViewById<View>(R.id.reproductor_vivo_progreso) as SeekBar).isEnabled = false

            // Adds 1 to the progress every second, matching the seconds unit of the max.
            handlerSeekBar() // Se llama al handler que actualiza el SeekBar.
        }

        findViewById<View>(R.id.player_compartir).setOnClickListener {
            // Shares a text made from the program name together with a fixed link.
            RedesSociales.compartirRedesSociales(this, "En vivo con ${programa.nombre}", "http://radio.example/")
        }
    }

    /**
     * Binds each social button to the matching link of the given program.
     */
    private fun redesSociales(programa: Programas.Programa){
        findViewById<View>(R.id.facebook).setOnClickListener {
            RedesSociales.facebook(this, programa.facebook)
        }

        findViewById<View>(R.id.instagram).setOnClickListener {
            RedesSociales.instagram(this, programa.instagram)
        }

        findViewById<View>(R.id.icono_programa).setOnClickListener {
            // Resets the stored "scrollTo" position to 0 before opening the main screen.
            val sharedPreferences : SharedPreferences = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()
            editor.putInt("scrollTo", 0)
            editor.apply()
            editor.commit()

            val intent = Intent(this, MainView::class.java)
            intent.putExtra("id", programa.id)
            intent.putExtra("nombrePrograma", programa.nombre)
            // The main screen opens with this program's id and name, and the live program becomes
            // the singleton's current program.
            SingletonHandler.getInstance().cargarProgramaActual(SingletonHandler.getInstance().obtenerProgramaVivo())
           startActivity(intent)
        }

        findViewById<View>(R.id.twitter).setOnClickListener {
            RedesSociales.twitter(this, programa.twitter)
        }

        findViewById<View>(R.id.whatsapp).setOnClickListener {
            RedesSociales.whatsapp(this, programa.whatsapp)
        }
    }

    /**
     * Joins staff names with " - " and no trailing separator; an empty staff list gives an empty
     * string.
     */
    private fun cargarStaff(programa : Programas.Programa) : String{
        var staff : String = ""

        for (i in 0..(programa.staff.size)-1){
            staff += (if (i != programa.staff.size - 1) programa.staff[i].nombre + " - " else programa.staff[i].nombre)
        }

        return staff
    }

    /** Sets the default event listeners of the player. **/
    private fun controlesExoPlayer(){
        if(SingletonHandler.getInstance().obtenerExoPlayer() != null){
            findViewById<View>(R.id.reproductor_vivo_play).visibility = View.GONE
            findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.reproductor_vivo_play).visibility = View.VISIBLE
            findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.GONE
        }

        // Resumes the existing player, or builds and starts a new one. In both cases it updates
        // MainView and broadcasts reproduciendo=true so other screens update their icons.
        findViewById<View>(R.id.reproductor_vivo_play).setOnClickListener {
            if(SingletonHandler.getInstance().obtenerExoPlayer() != null){
                SingletonHandler.getInstance().obtenerExoPlayer()!!.playWhenReady = true
                findViewById<View>(R.id.reproductor_vivo_play).visibility = View.GONE
                findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.VISIBLE
                findViewById<View>(R.id.reproductor_vivo_play).visibility = View.GONE
                inicializarExoPlayer()
            }
            MainView.ocultarPlay(this)

            val intent = Intent()
            intent.action = "ACTION_ACTUALIZAR_ICONO_DESDE_PLAYER"
            intent.putExtra("reproduciendo", true)
            sendBroadcast(intent)
        }

        // Pause does nothing when no player exists. Otherwise it stops playback without releasing
        // the player, so a later play resumes the same instance.
        findViewById<View>(R.id.reproductor_vivo_pausa).setOnClickListener {
            if(SingletonHandler.getInstance().obtenerExoPlayer() != null){
                MainView.ocultarPausa(this)
                SingletonHandler.getInstance().obtenerExoPlayer()!!.playWhenReady = false
                findViewById<View>(R.id.reproductor_vivo_play).visibility = View.VISIBLE
                findViewById<View>(R.id.reproductor_vivo_pausa).visibility = View.GONE

                val intent = Intent()
                intent.action = "ACTION_ACTUALIZAR_ICONO_DESDE_PLAYER"
                intent.putExtra("reproduciendo", false)
                sendBroadcast(intent)
            }
        }
    }

    /**
     * Called by the presenter on a connectivity failure. Unlike onError it does not call
     * mostrarAlCargar, so the blocks hidden at start stay hidden.
     */
    override fun onInternetError() {
        dialog?.dismiss()
        findViewById<View>(R.id.programas_volver_a_cargar).visibility = View.VISIBLE
        findViewById<View>(R.id.vivo_layout_general).visibility = View.GONE
        FormatoHandler.mostrarError(Dialog(this), getString(R.string.error_internet), R.drawable.error_internet, this)
    }

    /** Sets the custom font type of the activity. **/
    fun cargarFuentes(){
        // Both fonts are loaded from the app's assets each time this runs.
        val extraBold = Typeface.createFromAsset(assets, "Raleway-ExtraBold.ttf")
        val semiBold = Typeface.createFromAsset(assets, "Raleway-SemiBold.ttf")

        (findViewById<View>(R.id.player_vivo_resumen) as TextView).typeface = extraBold
        (findViewById<View>(R.id.player_vivo_staff) as TextView).typeface = semiBold

        (findViewById<View>(R.id.seek_tiempo_reproduciendo) as TextView).typeface = semiBold
        (findViewById<View>(R.id.seek_tiempo_final) as TextView).typeface = semiBold

        (findViewById<View>(R.id.vivo_no_se_han_encontrado) as TextView).typeface = semiBold
    }

    //region Metodos fijos
    /** Calcula el maximo del SeekBar en base a los horarios de inicio y fin del programa. **/
    private fun calcularMaxSeekBar(horarioDesde : String, horarioHasta: String) : Int{
        // Takes the hour from the first part and the minute from the last part of "HH:MM".
        val horaDesde = horarioDesde.split(":")[0].toInt()
        val minutosDesde = horarioDesde.split(":").last().toInt()

        val horaHasta = horarioHasta.split(":")[0].toInt()
        val minutosHasta = horarioHasta.split(":").last().toInt()

        val totalHoras = horaHasta - horaDesde
        val totalMinutos = minutosHasta - minutosDesde

        // Returns the slot length in seconds, and both differences may be negative. For 10:45 to
        // 11:15 the result is 1*3600 + (-30)*60 = 1800.
        return (((totalHoras * 60) * 60) + (totalMinutos * 60))
    }

    /** Calcula el progreso del SeekBar en base horario en el que comienza el programa. **/
    private fun calcularProgreso(horarioInicio : String) : Int{
        // Same parsing as calcularMaxSeekBar, but measured against horaActual instead of the end
        // time.
        val horaDesde = horarioInicio.split(":")[0].toInt()
        val minutosDesde = horarioInicio.split(":").last().toInt()

        val horasActual = this.horaActual.split(":")[0].toInt()
        val minutosActual = this.horaActual.split(":").last().toInt()

        val totalHoras = horasActual - horaDesde
        val totalMinutos = minutosActual - minutosDesde

        // Elapsed seconds since the start at minute resolution; seconds within the current minute
        // are not counted.
        return(((totalHoras * 60) * 60) + (totalMinutos * 60))
    }

    /** Adds a handler to the timer, which will keep track of the seekbar's progress. **/
    private fun handlerSeekBar(){
        // Handler() binds to the calling thread's looper, here the main thread, so the runnable
        // may touch the SeekBar.
        val handler = Handler()
        val delay = 1000

        handler.postDelayed(object : Runnable{
            override fun run() {
                // Checked first on every tick, so the loop ends once the activity is destroyed.
                if (isDestroyed) return
                (findViewById<View>(R.id.reproductor_vivo_progreso) as SeekBar).progress += 1
                // Reposts itself, so it keeps ticking every second until the screen is destroyed.
                handler.postDelayed(this, delay.toLong())
            }
        }, delay.toLong())
    }

    /**
     * Creates the shared player only if the singleton holds none; otherwise it does nothing.
     */
    private fun inicializarExoPlayer(){
            if(SingletonHandler.getInstance().obtenerExoPlayer() == null){
                // The streaming service is stopped before a new player is created here.
                stopService(Intent(this, StreamingService::class.java))

                // Buffers are allocated in 64 KiB segments, and the sample source may hold 256 of
                // them: 64*1024*256 = 16,777,216 bytes.
                val BUFFER_SEGMENT_SIZE = 64 * 1024
                // The player is created with room for one renderer, matching the single audio
                // renderer prepared below.
                val exoPlayer = ExoPlayer.Factory.newInstance(1)
                val uri = Uri.parse(ApiConstants.STREAMING_URL)
                val allocator: Allocator = DefaultAllocator(BUFFER_SEGMENT_SIZE)
                val userAgent = Util.getUserAgent(this, "ExoPlayerDemo")
                val dataSource: DataSource = DefaultUriDataSource(this, null, userAgent)
                val sampleSource: SampleSource = ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_SIZE * 256)
                val audioRenderer: TrackRenderer = MediaCodecAudioTrackRenderer(sampleSource)

                // setPlayWhenReady(true) makes playback start as soon as enough data is buffered
                // after prepare.
                exoPlayer.prepare(audioRenderer)
                exoPlayer.setPlayWhenReady(true)

                // Storing the player in the singleton lets later play and pause taps, cargarVista
                // and other screens reach the same instance.
                SingletonHandler.getInstance().cargarExoPlayer(exoPlayer)

                MainView.manejadorNotificaciones(this, false, false, false, false, true, false, false)
            }
    }

    //endregion
}
