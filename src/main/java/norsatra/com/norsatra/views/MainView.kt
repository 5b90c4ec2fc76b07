/*
 * Runs the app's main screen: a bottom navigation menu that swaps fragments in one content frame,
 * a mini player for the live stream or an on-demand article, and a custom ongoing notification
 * with playback controls. On start the presenter loads the weekly schedule, and only a successful
 * load shows the menu and mini player, picks the program on air and starts a five-minute timer
 * that repeats that choice. Shared playback state (the live ExoPlayer, the live and current
 * programs, the last notification, the schedule and hours) lives in the SingletonHandler and
 * SingletonHorarios singletons, read and written here and by the services. Broadcasts keep the
 * play and pause icons in step with the players. They are received only between onResume and
 * onPause.
 */
package norsatra.com.norsatra.views

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer
import com.google.android.exoplayer.extractor.ExtractorSampleSource
import com.google.android.exoplayer.upstream.DefaultAllocator
import com.google.android.exoplayer.upstream.DefaultUriDataSource
import com.google.android.exoplayer.util.Util
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import norsatra.com.norsatra.R
import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interactors.FirebaseInteractor
import norsatra.com.norsatra.interfaces.FirebaseInterface
import norsatra.com.norsatra.interfaces.MainInterface
import norsatra.com.norsatra.models.Programacion
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.models.Publicidad
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.models.SingletonHorarios
import norsatra.com.norsatra.presenters.MainPresenter
import norsatra.com.norsatra.services.AppClosed
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.FormatoHandler
import norsatra.com.norsatra.utils.VisualEffects

import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * Activity half of the MainInterface contract: MainPresenter is built with this instance and
 * answers schedule and banner requests through callbacks that update the views below.
 */
class MainView : AppCompatActivity(), MainInterface.View {

    /**
     * Delay in milliseconds before the ad check in contadorPublicidad runs: 10000 ms is 10 seconds
     * after onCreate.
     */
    private val ESPERA_PUBLICIDAD: Long = 10000

    /**
     * Filled only by a successful bannerService call. contadorPublicidad reads it once, when its
     * delay ends, so a banner that arrives after that moment is not shown by this activity
     * instance.
     */
    var linkPublicidad: String = ""
    /**
     * Banner source from the same response as linkPublicidad, passed with it to
     * FormatoHandler.mostrarPublicidad.
     */
    var urlPublicidad: String = ""
    /**
     * Loading dialog made in onCreate. Every path here calls hide() and never clears the
     * reference, so the retry button's null check only creates a new dialog if none was ever made.
     */
    var dialog: Dialog? = null
    /**
     * Assigned in onCreate before programacionService and bannerService run; both call it with ?.
     * so any call made before that assignment does nothing.
     */
    var presenter: MainInterface.Presenter? = null
    /**
     * Hour in 24-hour form, written by MyTimerTask on the timer's background thread.
     */
    var horaFinal: Int = 0
    /**
     * Minute of the hour, written together with horaFinal by MyTimerTask.
     */
    var minutoActual: Int = 0
    /**
     * Set by dentroRangoHorario to the "desde|hasta" range that matched last, and sent as the
     * "hora" extra when PlayerVivoView is opened.
     */
    private var hora: String = ""


    /**
     * Notification helpers live in the companion so they only need a Context, which lets the timer
     * task and other callers refresh the notification without this activity instance.
     */
    companion object {
        @JvmStatic
        fun ocultarPlay(context: Context) {
            manejadorNotificaciones(context, ocultarPlay = true)
        }

        fun ocultarPausa(context: Context) {
            manejadorNotificaciones(context, ocultarPausa = true)
        }

        fun ocultarSiguiente(context: Context) {
            manejadorNotificaciones(context, ocultarSiguiente = true)
        }

        fun mostrarSiguiente(context: Context) {
            manejadorNotificaciones(context, mostrarSiguiente = true)
        }

        fun ocultarAnterior(context: Context) {
            manejadorNotificaciones(context, ocultarAnterior = true)
        }

        fun mostrarAnterior(context: Context) {
            manejadorNotificaciones(context, mostrarAnterior = true)
        }

        /**
         * Rebuilds the whole notification on every call from a fresh RemoteViews: title, program
         * image, button visibility, click intents, then a post under id 200. A button that the
         * chosen visibility branch does not touch therefore shows with its layout default, not its
         * previous state.
         */
        fun manejadorNotificaciones(
                context: Context,
                ocultarAnterior: Boolean = false,
                ocultarSiguiente: Boolean = false,
                ocultarPausa: Boolean = false,
                ocultarPlay: Boolean = false,
                ocultarTodo: Boolean = false,
                mostrarAnterior: Boolean = false,
                mostrarSiguiente: Boolean = false
        ) {
            // A new RemoteViews each time, so nothing set by an earlier call carries over into the
            // rebuilt notification.
            val remoteViews = RemoteViews(context.packageName, R.layout.notificacion_vivo)
            val nombreProgramaActual: String
            // Title choice: while a live ExoPlayer exists and a live program is known, the live
            // program's name is used. Otherwise the on-demand program's name is used, and if none
            // is set the title is empty.
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null && SingletonHandler.getInstance().obtenerProgramaVivo() != null) {
                nombreProgramaActual = SingletonHandler.getInstance().obtenerProgramaVivo().nombre
            } else {
                nombreProgramaActual = if (SingletonHandler.getInstance().obtenerProgramaActual() != null) {
                    SingletonHandler.getInstance().obtenerProgramaActual().nombre
                } else {
                    ""
                }
            }

            // Loads into the previously stored notification, which exists only after
            // construirNotificacion has run once. construirNotificacion loads the image again into
            // the notification it builds.
            if (SingletonHandler.getInstance().obtenerNotificacionVivo() != null && SingletonHandler.getInstance().obtenerProgramaVivo() != null) {
                Picasso.with(context).load(SingletonHandler.getInstance().obtenerProgramaVivo().icon).into(remoteViews, R.id.notificacion_imagen_programa, 200, SingletonHandler.getInstance().obtenerNotificacionVivo())
            }

            remoteViews.setTextViewText(R.id.notificacion_player_nombre_programa, nombreProgramaActual)

            visibilidadBotones(remoteViews, ocultarAnterior, ocultarSiguiente, ocultarPausa, ocultarPlay, ocultarTodo, mostrarAnterior, mostrarSiguiente)

            controlesNotificacion(context, remoteViews)

            construirNotificacion(context, remoteViews)
        }

        /**
         * Checks the flags in order, and the first true one decides. Example: ocultarTodo alone
         * hides play, previous and next and shows stop. mostrarAnterior alone only shows previous.
         * With no flag set, previous, next and stop show and play is hidden.
         */
        private fun visibilidadBotones(remoteViews: RemoteViews, ocultarAnterior: Boolean, ocultarSiguiente: Boolean, ocultarPausa: Boolean, ocultarPlay: Boolean, ocultarTodo: Boolean, mostrarAnterior: Boolean, mostrarSiguiente: Boolean) {
            if (ocultarAnterior) {
                remoteViews.setViewVisibility(R.id.notificacion_ant, View.GONE)
                remoteViews.setViewVisibility(R.id.notificacion_sig, View.VISIBLE)
            } else if (ocultarSiguiente) {
                remoteViews.setViewVisibility(R.id.notificacion_sig, View.GONE)
                remoteViews.setViewVisibility(R.id.notificacion_ant, View.VISIBLE)
            } else if (ocultarPausa) {
                remoteViews.setViewVisibility(R.id.notificacion_stop, View.GONE)
                remoteViews.setViewVisibility(R.id.notificacion_play, View.VISIBLE)
            } else if (ocultarPlay) {
                remoteViews.setViewVisibility(R.id.notificacion_stop, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.notificacion_play, View.GONE)
            } else if (ocultarTodo) {
                remoteViews.setViewVisibility(R.id.notificacion_play, View.GONE)
                remoteViews.setViewVisibility(R.id.notificacion_stop, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.notificacion_sig, View.GONE)
                remoteViews.setViewVisibility(R.id.notificacion_ant, View.GONE)
            } else if (mostrarAnterior) {
                remoteViews.setViewVisibility(R.id.notificacion_ant, View.VISIBLE)
            } else if (mostrarSiguiente) {
                remoteViews.setViewVisibility(R.id.notificacion_sig, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.notificacion_sig, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.notificacion_ant, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.notificacion_stop, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.notificacion_play, View.GONE)
            }
        }

        /**
         * Wires every clickable area of the notification. Play, stop, previous and next fire
         * implicit broadcasts by action name. The six click areas reopen MainView.
         */
        private fun controlesNotificacion(context: Context, remoteViews: RemoteViews) {
            //Play
            var playIntent = Intent("ACTION_PLAY")
            // Extra read by whichever receiver handles ACTION_PLAY. With flags 0, an existing
            // PendingIntent for the same action and request code is reused, and its extras are not
            // replaced.
            playIntent.putExtra("vivo", true)
            // Request code 200 is shared by all PendingIntents here. They stay distinct because
            // their actions or targets differ.
            val pendingPlayIntent = PendingIntent.getBroadcast(context, 200, playIntent, 0)
            //Stop
            var stopIntent = Intent("ACTION_STOP")
            val pendingStopIntent = PendingIntent.getBroadcast(context, 200, stopIntent, 0)
            //Click en notificacion
            val notIntent = Intent(context, MainView::class.java)
            // The six click regions share one PendingIntent that opens MainView with no extras, so
            // cargarPantallaBack does nothing on that path.
            val pendingNotIntent = PendingIntent.getActivity(context, 200, notIntent, 0)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_1, pendingNotIntent)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_2, pendingNotIntent)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_3, pendingNotIntent)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_4, pendingNotIntent)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_5, pendingNotIntent)
            remoteViews.setOnClickPendingIntent(R.id.notificacion_click_6, pendingNotIntent)
            //play stop
            remoteViews.setOnClickPendingIntent(R.id.notificacion_stop, pendingStopIntent)
            // Play and stop are separate views. visibilidadBotones shows one or the other, which
            // makes the pair work as a toggle.
            remoteViews.setOnClickPendingIntent(R.id.notificacion_play, pendingPlayIntent)
            //anterior siguiente
            remoteViews.setOnClickPendingIntent(R.id.notificacion_ant, PendingIntent.getBroadcast(context, 200, Intent("ACTION_ANT"), 0))
            remoteViews.setOnClickPendingIntent(R.id.notificacion_sig, PendingIntent.getBroadcast(context, 200, Intent("ACTION_SIG"), 0))
        }

        /**
         * Builds an ongoing notification that shows only the custom big content view, posts it
         * under id 200 so every call replaces the previous one, and keeps it in SingletonHandler
         * for later image loads and refresh checks.
         */
        private fun construirNotificacion(context: Context, remoteViews: RemoteViews) {
            val builder = NotificationCompat.Builder(context)
            builder
                    .setSmallIcon(R.drawable.icon2)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setCustomBigContentView(remoteViews)
            val ID_NOTIFICACION = 200
            val mNotificationManager: NotificationManager
            mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificacion = builder.build()
            // The Notification.priority field exists only from API 16, so older devices keep the
            // builder's default priority.
            if (Build.VERSION.SDK_INT >= 16) {
                notificacion.priority = Notification.PRIORITY_MAX
            }
            mNotificationManager.notify(ID_NOTIFICACION, notificacion)
            // Stored before the image load below, because that load and the next
            // manejadorNotificaciones call both read the notification back from the singleton.
            SingletonHandler.getInstance().cargarNotificacionVivo(notificacion)
            if (SingletonHandler.getInstance().obtenerProgramaVivo() != null) {
                // Picasso re-posts the given notification under id 200 once the icon arrives, so
                // the image shows up a moment after the text.
                Picasso.with(context).load(SingletonHandler.getInstance().obtenerProgramaVivo().icon).into(remoteViews, R.id.notificacion_imagen_programa, ID_NOTIFICACION, SingletonHandler.getInstance().obtenerNotificacionVivo())
            }
        }


    }

    /**
     * Runs once per onCreate through a Handler on the main thread. After 10 seconds it shows the
     * ad dialog if a banner link has arrived and SingletonHorarios has not yet recorded an ad as
     * shown. The flag set afterwards stops later activity instances from showing it again while
     * the singleton keeps it.
     */
    private fun contadorPublicidad() {
        Handler().postDelayed({
            // The link must be longer than 3 characters; an unset or very short link skips the ad.
            if (linkPublicidad.length > 3 && !SingletonHorarios.getInstance().obtenerPublicidadMostrada()) {
                FormatoHandler.mostrarPublicidad(
                        Dialog(this),
                        this,
                        linkPublicidad,
                        urlPublicidad
                )
                SingletonHorarios.getInstance().cargarPublicidad(true)
            }
        }, ESPERA_PUBLICIDAD)
    }

    /**
     * One receiver registered in onResume for four actions. onReceive runs on the main thread, so
     * it can change views directly.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null)
                when (action) {
                    "ACTION_ACTUALIZAR_ICONO" -> {
                        // Service-side report. When the service is not playing but a live
                        // ExoPlayer exists, the pause button is still shown, because the live
                        // player is the one sounding.
                        val reproduciendo = intent.extras.getBoolean("reproduciendo", false)
                        if (reproduciendo) {
                            findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
                            findViewById<ImageButton>(R.id.menu_pause).visibility =
                                    View.VISIBLE
                        } else {
                            findViewById<ImageButton>(R.id.menu_play).visibility =
                                    View.VISIBLE
                            findViewById<ImageButton>(R.id.menu_pause).visibility =
                                    View.GONE
                            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                                findViewById<ImageButton>(R.id.menu_play).visibility =
                                        View.GONE
                                findViewById<ImageButton>(R.id.menu_pause).visibility =
                                        View.VISIBLE
                            }
                        }
                    }
                    "ACTION_ACTUALIZAR_ICONO_DESDE_PLAYER" -> {
                        // Sent from the player screen; the icons follow the flag as given, without
                        // looking at the live player.
                        if (intent.extras.getBoolean("reproduciendo", false)) {
                            findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
                            findViewById<ImageButton>(R.id.menu_pause).visibility =
                                    View.VISIBLE
                        } else {
                            findViewById<ImageButton>(R.id.menu_play).visibility =
                                    View.VISIBLE
                            findViewById<ImageButton>(R.id.menu_pause).visibility =
                                    View.GONE
                        }
                    }
                    "ACTION_NOTIFICACION" -> {
                        // Lights the bell; hayNotificaciones and the bell click use the same
                        // drawables.
                        findViewById<ImageButton>(R.id.campana_notificaciones).setBackgroundResource(
                                R.drawable.hbell_active
                        )
                    }
                    "ACTUALIZAR_INFO_MINI_PLAYER" -> {
                        // Mini player text comes from the current article, while the image always
                        // comes from the shared live icon.
                        findViewById<TextView>(R.id.mini_player_programa_no_vivo).text = SingletonHandler.getInstance().obtenerArticuloActual().titulo
                        Glide.with(context).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(findViewById(R.id.mini_player_imagen))
                    }
                }
        }
    }


    /**
     * Start state: the first tab (home) is checked with its active icon and the header title is
     * hidden.
     */
    private fun inicializarMenu() {
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(0).isChecked = true
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(0).setIcon(R.drawable.inicio_active)
        findViewById<TextView>(R.id.header_titulo).visibility = View.GONE
    }

    /**
     * Does nothing when the tapped tab is already checked, so tapping the current tab does not
     * rebuild its fragment. Otherwise it sets the header text, replaces the content frame and
     * resets all tab icons.
     */
    private fun funcionClickMenu(menu: BottomNavigationView, posicion: Int, texto: String, fragmento: Fragment, icono: Int) {
        if (!menu.menu.getItem(posicion).isChecked) {
            menu.menu.getItem(posicion).isChecked = true
            findViewById<TextView>(R.id.header_titulo).text = texto
            val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.content_frame, fragmento)
            fragmentTransaction.commit()
            recargarIconos(posicion, icono)
        }
    }

    /**
     * Reads the "notificaciones" flag from the "Preferencias" file, false when absent. The bell
     * click writes it back to false.
     */
    private fun hayNotificaciones() {
        val hay = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getBoolean("notificaciones", false)
        if (hay) {
            findViewById<ImageButton>(R.id.campana_notificaciones).setBackgroundResource(
                    R.drawable.hbell_active
            )
        } else {
            findViewById<ImageButton>(R.id.campana_notificaciones).setBackgroundResource(R.drawable.hbell)
        }
    }

    /**
     * Order matters: requestWindowFeature has to run before setContentView, views are looked up
     * only after the layout is set, and the presenter must exist before programacionService and
     * bannerService or they do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mandarToken()
        // The platform throws if a window feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_main)
        dialog = FormatoHandler.showLoadingDialog(Dialog(this), this)
        // Menu, mini player and divider lines stay hidden until the schedule request returns; both
        // callbacks call mostrarAlCargar.
        ocultarAlCargar()
        inicializarMenu()
        cargarFuentes()
        resizeIconos()
        // A null tint list lets each drawable keep its own colours. Selection is then shown only
        // by the icon swaps in recargarIconos.
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).itemIconTintList = null
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        VisualEffects().disableShiftMode(findViewById(R.id.bottomNavigationMenu))
        contadorPublicidad()
        // Bell click: resets the icon and the stored flag, then opens the notifications list. The
        // menu's checked tab is left unchanged.
        findViewById<ImageButton>(R.id.campana_notificaciones).setOnClickListener {
            findViewById<ImageButton>(R.id.campana_notificaciones).setBackgroundResource(
                    R.drawable.hbell
            )
            val preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            val editor = preferencias.edit()
            editor.putBoolean("notificaciones", false)
            editor.apply()
            editor.commit()
            iniciarFragment()

        }
        SingletonHandler.getInstance().setearVivo()
        presenter = MainPresenter(this, this)
        programacionService()
        bannerService()
        // Selecting the TextView is what lets a marquee ellipsis scroll, if the layout sets one.
        findViewById<TextView>(R.id.mini_player_programa_no_vivo).isSelected = true
        abrirReproductor()
        botonesMiniPlayer()
        cargarPantallaBack()

        // Retry button shown by onInternetError or a failed schedule load; it repeats the schedule
        // request.
        findViewById<LinearLayout>(R.id.main_volver_a_cargar).setOnClickListener {
            if (dialog == null) {
                dialog = FormatoHandler.showLoadingDialog(Dialog(this@MainView), this@MainView)
            }
            programacionService()
        }
        hayNotificaciones()

        this.startService(Intent(this, AppClosed::class.java))

        // Asks for READ_PHONE_STATE with request code 501. The array maps both of its slots to
        // that permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOfNulls<String>(2).mapIndexed { _, _ ->
                Manifest.permission.READ_PHONE_STATE
            }.toTypedArray(), 501)
        }

        // Reload button. With a live ExoPlayer it pauses it, clears it from the singleton, then
        // builds a new live player with the same steps as inicializarExoPlayer but without the
        // mini player changes. Otherwise, if the streaming service holds a player, the service is
        // restarted with the current article's mp3 URL.
        findViewById<TextView>(R.id.recargar).setOnClickListener {
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = false
                SingletonHandler.getInstance().borrarExoPlayer()
                // A new player is built only once the singleton confirms the old one has been
                // cleared.
                if (SingletonHandler.getInstance().obtenerExoPlayer() == null) {
                    this@MainView.stopService(Intent(this@MainView, StreamingService::class.java))
                    //El servicio de audio
                    val BUFFER_SEGMENT_SIZE = 64 * 1024
                    // ExoPlayer 1 factory; the argument is the number of renderers, here one audio
                    // renderer.
                    val player = ExoPlayer.Factory.newInstance(1)
                    val uri = Uri.parse(ApiConstants.STREAMING_URL)
                    val allocator = DefaultAllocator(BUFFER_SEGMENT_SIZE)
                    val userAgent = Util.getUserAgent(this@MainView, "ExoPlayerDemo")
                    val dataSource = DefaultUriDataSource(this@MainView, null, userAgent)
                    // 64 KiB segments times 256 gives a 16 MiB buffer target for the extractor.
                    val extractorSampleSource = ExtractorSampleSource(
                            uri,
                            dataSource,
                            allocator,
                            BUFFER_SEGMENT_SIZE * 256
                    )
                    val audioRenderer = MediaCodecAudioTrackRenderer(extractorSampleSource)
                    player.prepare(audioRenderer)
                    player.playWhenReady = true
                    SingletonHandler.getInstance().cargarExoPlayer(player)
                    // Live playback shows only the stop button in the notification.
                    manejadorNotificaciones(this@MainView, ocultarTodo = true)
                }
            } else if (StreamingService.playerNotNull()) {
                this@MainView.stopService(Intent(this@MainView, StreamingService::class.java))
                val serviceIntent = Intent(this@MainView, StreamingService::class.java)
                // The service reads the stream address from the "url" extra.
                serviceIntent.putExtra("url", SingletonHandler.getInstance().obtenerArticuloParcial().source_mp3)
                this@MainView.startService(serviceIntent)
            }

        }
        findViewById<TextView>(R.id.recargar).visibility = View.VISIBLE
    }

    /**
     * Mini player buttons share one intent with action ACTION_ACTUALIZAR_ICONO_ARTICULO; each
     * click overwrites its "reproduciendo" extra before sending. Pause checks the service first,
     * while play checks the live player first.
     */
    private fun botonesMiniPlayer() {
        val iconoIntent = Intent()
        iconoIntent.action = "ACTION_ACTUALIZAR_ICONO_ARTICULO"
        findViewById<ImageButton>(R.id.menu_pause).setOnClickListener {
            findViewById<ImageButton>(R.id.menu_play).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.menu_pause).visibility = View.GONE
            // The service is paused when it is playing. Otherwise the live player is paused by
            // clearing playWhenReady, which keeps it prepared in the singleton so play can resume
            // it.
            if (StreamingService.reproduciendo()) {
                StreamingService.pausarReproductor()
                iconoIntent.putExtra("reproduciendo", false)
                sendBroadcast(iconoIntent)
            } else if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = false
            }
        }
        findViewById<ImageButton>(R.id.menu_play).setOnClickListener {
            findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
            findViewById<ImageButton>(R.id.menu_pause).visibility = View.VISIBLE
            // Resume order: live player, then a paused service player, and only when neither
            // applies does a new live stream start.
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = true
            } else if (!StreamingService.reproduciendo() && StreamingService.playerNotNull()) {
                StreamingService.playReproductor()
                iconoIntent.putExtra("reproduciendo", true)
                sendBroadcast(iconoIntent)
            } else {
                inicializarExoPlayer()
            }
        }
    }

    /**
     * Returns false, so the view does not select the item itself. Checked state and icons are set
     * by funcionClickMenu and recargarIconos.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                // Menu positions 0, 1, 3 and 4 open fragments. Position 2 is the live tab, which
                // starts playback instead.
                R.id.menu_inicio -> funcionClickMenu(findViewById(R.id.bottomNavigationMenu), 0, "", InicioView(), R.drawable.inicio_active)
                R.id.menu_programas -> funcionClickMenu(findViewById(R.id.bottomNavigationMenu), 1, resources.getString(R.string.programas), ProgramasView(), R.drawable.programas_active)
                R.id.menu_listas -> funcionClickMenu(findViewById(R.id.bottomNavigationMenu), 3, resources.getString(R.string.listas), ListasView(), R.drawable.listas_active)
                R.id.menu_buscar -> funcionClickMenu(findViewById(R.id.bottomNavigationMenu), 4, resources.getString(R.string.buscar), BusquedaView(), R.drawable.buscar_active)
                // Live tab: acts only if it is not already checked. It copies the live program's
                // icon to the mini player, marks the tab, and starts the live stream if no live
                // player exists. The content fragment is left unchanged.
                R.id.menu_vivo -> {
                    if (!findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(2).isChecked) {
                        if (SingletonHandler.getInstance().obtenerProgramaVivo() != null) {
                            SingletonHandler.getInstance().cargarIconoVivo(SingletonHandler.getInstance().obtenerProgramaVivo().icon)
                            Glide.with(this@MainView).load(SingletonHandler.getInstance().obtenerProgramaVivo().icon).into(findViewById(R.id.mini_player_imagen))
                        }
                        SingletonHandler.getInstance().setearVivo()
                        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(2).isChecked = true
                        recargarIconos(2, R.drawable.vivo_active)
                        inicializarExoPlayer()
                    }
                }
            }
            return false
        }
    }

    /**
     * Shows the notifications list, used by the bell click.
     */
    private fun iniciarFragment() {
        val fragment: Fragment = NotificacionesView()
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content_frame, fragment)
        fragmentTransaction.commit()
    }

    /**
     * A launch with any extras opens the program cover, passing "id" and "nombrePrograma" with ""
     * for missing keys. programacionService skips the home fragment in the same case, so this
     * fragment stays in place.
     */
    private fun cargarPantallaBack() {
        if (intent.extras != null) {
            val b = Bundle()
            b.putString("id", intent.extras.getString("id", ""))
            b.putString("nombrePrograma", intent.extras.getString("nombrePrograma", ""))
            val fragment: Fragment = PortadaProgramaView()
            val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            fragment.arguments = b
            fragmentTransaction.replace(R.id.content_frame, fragment)
            fragmentTransaction.commit()
        }
    }

    /**
     * Resizes every tab icon to 22 dp, converted to pixels for the screen: at density 2.0 that is
     * 44 px. It assumes the menu's first child is the BottomNavigationMenuView and that each item
     * holds a view with id icon.
     */
    private fun resizeIconos() {
        val iconSize = 22f // in dp
        val bottomNavigationMenuView = findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until bottomNavigationMenuView.childCount) {
            val iconView: View = bottomNavigationMenuView.getChildAt(i).findViewById(R.id.icon)
            val layoutParams = iconView.layoutParams
            val displayMetrics = resources.displayMetrics
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, displayMetrics).toInt()
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, displayMetrics).toInt()
            iconView.layoutParams = layoutParams
        }
    }

    /**
     * Unchecks all five tabs and restores their inactive icons, then checks indice and gives it
     * icono. indice must be 0 to 4, the positions reset here.
     */
    private fun recargarIconos(indice: Int, icono: Int) {
        for (i in 0..4) {
            findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(i).isChecked = false
        }
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(0).setIcon(
                R.drawable.inicio
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(1).setIcon(
                R.drawable.programas
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(2).setIcon(
                R.drawable.vivo
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(3).setIcon(
                R.drawable.listas
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(4).setIcon(
                R.drawable.buscar
        )
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(indice).isChecked = true
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).menu.getItem(indice).setIcon(
                icono
        )
    }

    /**
     * Both the mini player area and its button open the full player.
     */
    private fun abrirReproductor() {
        findViewById<LinearLayout>(R.id.abrir_reproductor).setOnClickListener {
            abreReproductor()
        }
        findViewById<ImageButton>(R.id.abrir_reproductor_boton).setOnClickListener {
            abreReproductor()
        }
    }

    /**
     * The SingletonHandler's live flag picks the screen: the live player receives the matched
     * schedule range, and the article player receives otroArticulo false. In both cases the live
     * tab is then marked active.
     */
    private fun abreReproductor() {
        if (SingletonHandler.getInstance().obtenerVivo()) {
            val intent = Intent(this, PlayerVivoView::class.java)
            intent.putExtra("hora", hora)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        } else {
            val intent = Intent(this, PlayerView::class.java)
            intent.putExtra("otroArticulo", false)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        recargarIconos(2, R.drawable.vivo_active)
    }

    /**
     * Logs an app-open event on every resume, registers the receiver, and re-syncs the mini player
     * with the players, since broadcasts sent while paused were not received.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.APP_OPEN, null)

        // One receiver registered under four filters. The single unregisterReceiver in onPause
        // removes all four.
        registerReceiver(receiver, IntentFilter("ACTION_ACTUALIZAR_ICONO"))
        registerReceiver(receiver, IntentFilter("ACTION_ACTUALIZAR_ICONO_DESDE_PLAYER"))
        registerReceiver(receiver, IntentFilter("ACTION_NOTIFICACION"))
        registerReceiver(receiver, IntentFilter("ACTUALIZAR_INFO_MINI_PLAYER"))

        // The live player's playWhenReady decides the icons. Only when there is no live player is
        // the streaming service asked.
        if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
            if (!SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady) {
                findViewById<ImageButton>(R.id.menu_play).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.menu_pause).visibility = View.GONE
            } else {
                findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
                findViewById<ImageButton>(R.id.menu_pause).visibility = View.VISIBLE
            }
        } else {
            if (StreamingService.reproduciendo()) {
                findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
                findViewById<ImageButton>(R.id.menu_pause).visibility = View.VISIBLE
            } else {
                findViewById<ImageButton>(R.id.menu_play).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.menu_pause).visibility = View.GONE
            }
        }

        if (SingletonHandler.getInstance().obtenerArticuloActual() != null) {
            findViewById<TextView>(R.id.mini_player_programa_no_vivo).text = SingletonHandler.getInstance().obtenerArticuloActual().titulo
        }
        // The image is refreshed from the shared live icon even when the title comes from an
        // article.
        Glide.with(applicationContext).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(findViewById(R.id.mini_player_imagen))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    /**
     * Back never calls super, so it never finishes the activity. The current fragment and the
     * "callDesde" preference choose the fragment to return to, and the top-level tabs send the
     * task to the background.
     */
    @SuppressLint("CommitTransaction")
    override fun onBackPressed() {
        var preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        // When "callDesde" is missing it is read as "", which falls into the else branches below.
        val callDesde: String? = preferencias.getString("callDesde", "")
        val f = supportFragmentManager.findFragmentById(R.id.content_frame)

        if (f is NotificacionesView) {
            cargarFragment(InicioView(), null)
            recargarIconos(0, R.drawable.inicio_active)
        } else if (f is PortadaProgramaView) {
            if (callDesde != null) when (callDesde) {
                "Inicio" -> {
                    val b = Bundle()
                    // Restores the stored home scroll position, then stores 0, so the next return
                    // to home starts at the top. Example: a stored 850 is passed once, then reset.
                    b.putInt("scrollTo", preferencias.getInt("scrollTo", 0))
                    cargarFragment(InicioView(), b)
                    preferencias.edit().putInt("scrollTo", 0).apply()
                    recargarIconos(0, R.drawable.inicio_active)
                }
                "Programas" -> {
                    cargarFragment(ProgramasView(), null)
                    recargarIconos(1, R.drawable.programas_active)
                }
                else -> {
                    cargarFragment(ProgramasView(), null)
                    recargarIconos(1, R.drawable.programas_active)
                }
            } else {
                cargarFragment(ProgramasView(), null)
                recargarIconos(1, R.drawable.programas_active)
            }
        } else if (f is ContenidosView) {
            if (callDesde != null) when (callDesde) {
                "Listas" -> {
                    cargarFragment(ListasView(), null)
                    recargarIconos(3, R.drawable.listas_active)
                }
                else -> {
                    // The program cover is opened with no arguments bundle here.
                    cargarFragment(PortadaProgramaView(), null)
                }
            } else {
                cargarFragment(PortadaProgramaView(), null)
            }
        } else if (f is ArticuloView) {
            if (callDesde != null) when (callDesde) {
                "Inicio" -> {
                    val b = Bundle()
                    b.putInt("scrollTo", preferencias.getInt("scrollTo", 0))
                    cargarFragment(InicioView(), b)
                    preferencias.edit().putInt("scrollTo", 0).apply()
                    recargarIconos(0, R.drawable.inicio_active)
                }
                "Contenidos" -> {
                    cargarFragment(ProgramasView(), null)
                    recargarIconos(1, R.drawable.programas_active)
                }
                "Listas" -> {
                    cargarFragment(ListasView(), null)
                    recargarIconos(3, R.drawable.listas_active)
                }
                "Busqueda" -> {
                    cargarFragment(BusquedaView(), null)
                    recargarIconos(4, R.drawable.buscar_active)
                }
                "Notificaciones" -> cargarFragment(NotificacionesView(), null)
                "Portada" -> cargarFragment(PortadaProgramaView(), null)
                else -> cargarFragment(ContenidosView(), null)
            } else {
                cargarFragment(ContenidosView(), null)
            }
        } else if (f is InicioView) {
            // Sends the task to the background instead of closing, so the activity and any
            // playback stay alive.
            moveTaskToBack(true)
            recargarIconos(0, R.drawable.inicio_active)
        } else if (f is ProgramasView) {
            moveTaskToBack(true)
            recargarIconos(1, R.drawable.programas_active)
        } else if (f is ListasView) {
            moveTaskToBack(true)
            recargarIconos(3, R.drawable.listas_active)
        } else if (f is BusquedaView) {
            moveTaskToBack(true)
            recargarIconos(4, R.drawable.buscar_active)
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * Sends the stored FCM token once: it runs only while "tokenEnviado" is false, and only a
     * successful call sets it to true. A failure keeps it false, so the next onCreate retries. A
     * missing token is sent as "".
     */
    private fun mandarToken() {
        var preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        var editorService = preferencias.edit()
        if (!preferencias.getBoolean("tokenEnviado", false)) {
            var token = preferencias.getString("token", "")
            var interactor = FirebaseInteractor(this)
            interactor.tokenService(token, object : FirebaseInterface.TokenCallback {
                override fun onError() {
                    editorService.putBoolean("tokenEnviado", false)
                    editorService.apply()
                }

                override fun onSuccess() {
                    editorService.putBoolean("tokenEnviado", true)
                    editorService.apply()
                }
            })
        }
    }

    /**
     * Replaces the content frame, attaching arguments only when a bundle is given.
     */
    private fun cargarFragment(fragment: Fragment, bundle: Bundle?) {
        if (bundle != null) {
            fragment.arguments = bundle
        }
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content_frame, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Connection failure: hides the loading dialog, shows the error dialog and the retry button,
     * and hides the mini player and the menu until a retry succeeds.
     */
    override fun onInternetError() {
        if (dialog != null) {
            this.dialog!!.hide()
        }
        FormatoHandler.mostrarError(Dialog(this), getString(R.string.error_internet), R.drawable.error_internet, this)
        findViewById<LinearLayout>(R.id.main_volver_a_cargar).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.mini_player_en_vivo).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).visibility = View.GONE
    }

    /**
     * Loads the schedule through the presenter. On success it stores the schedule, shows the
     * program on air, reveals the UI, starts the refresh timer and opens home unless the launch
     * carried extras. On error it shows the retry button and the UI.
     */
    override fun programacionService() {
        if (dialog != null) {
            this.dialog!!.hide()
        }
        presenter?.programacionService(object : MainInterface.ProgramacionCallback {
            override fun onSuccess(programacion: Programacion) {
                findViewById<LinearLayout>(R.id.main_volver_a_cargar).visibility = View.GONE
                SingletonHorarios.getInstance().cargarProgramacion(programacion)
                cargarProgramaActual(programacion)
                findViewById<RelativeLayout>(R.id.mini_player_en_vivo).visibility = View.VISIBLE
                findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).visibility = View.VISIBLE
                mostrarAlCargar()
                // Each successful load creates and schedules its own Timer.
                cargarTimerTask()
                if (intent.extras == null) {
                    val fragment: Fragment = InicioView()
                    val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.content_frame, fragment)
                    fragmentTransaction.commit()
                }

                if (dialog != null) {
                    this@MainView.dialog!!.hide()
                }
            }

            override fun onError() {
                if (dialog != null) {
                    this@MainView.dialog!!.hide()
                }
                findViewById<LinearLayout>(R.id.main_volver_a_cargar).visibility = View.VISIBLE
                mostrarAlCargar()
            }
        })
    }

    /**
     * Zero-pads the hour and minute of an "H:m" string: "9:5" becomes "09:05", and "14:30" stays
     * as it is. A part that is not a number throws NumberFormatException.
     */
    fun parsearHora(hora: String): String {
        var horas = hora.split(":").first()
        var minutos = hora.split(":").last()
        if (Integer.parseInt(horas) < 10) {
            horas = "0" + horas
        }
        if (Integer.parseInt(minutos) < 10) {
            minutos = "0" + minutos
        }
        return horas + ":" + minutos
    }

    /**
     * Uses the server's own time: stores now.hora, takes that weekday's list and looks up the
     * program on air. An unknown dia_semana or no matching range leaves the mini player as it is.
     * A match clears the on-demand program in SingletonHandler.
     */
    fun cargarProgramaActual(programacion: Programacion) {
        SingletonHorarios.getInstance().cargarNowServicio(programacion.now.hora)
        val actual: Programas.Programa? = when (programacion.now.dia_semana) {
            "lunes" -> obtenerProgramaActual(programacion.lunes, programacion.now.hora)
            "martes" -> obtenerProgramaActual(programacion.martes, programacion.now.hora)
            "miercoles" -> obtenerProgramaActual(programacion.miercoles, programacion.now.hora)
            "jueves" -> obtenerProgramaActual(programacion.jueves, programacion.now.hora)
            "viernes" -> obtenerProgramaActual(programacion.viernes, programacion.now.hora)
            "sabado" -> obtenerProgramaActual(programacion.sabado, programacion.now.hora)
            "domingo" -> obtenerProgramaActual(programacion.domingo, programacion.now.hora)
            else -> {
                null
            }
        }
        if (actual != null) {
            findViewById<TextView>(R.id.mini_player_programa).text = actual.nombre
            findViewById<ImageView>(R.id.mini_player_vivo).visibility = View.VISIBLE
            SingletonHandler.getInstance().cargarIconoVivo(actual.icon)
            Glide.with(applicationContext).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(findViewById(R.id.mini_player_imagen))
            SingletonHandler.getInstance().cargarProgramaActual(null)
        }
    }

    /**
     * First run is immediate, then every 300000 ms (5 minutes), on the Timer's own thread. Nothing
     * in this class cancels it.
     */
    fun cargarTimerTask() {
        val myTimer = Timer()
        val myTimerTask = MyTimerTask()
        myTimer.scheduleAtFixedRate(myTimerTask, 0, 300000)
    }

    /**
     * Reveals the menu, mini player and divider lines hidden by ocultarAlCargar.
     */
    fun mostrarAlCargar() {
        findViewById<RelativeLayout>(R.id.mini_player_en_vivo).visibility = View.VISIBLE
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).visibility = View.VISIBLE
        findViewById<TextView>(R.id.linea1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.linea2).visibility = View.VISIBLE
    }

    private fun ocultarAlCargar() {
        findViewById<RelativeLayout>(R.id.mini_player_en_vivo).visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottomNavigationMenu).visibility = View.GONE
        findViewById<TextView>(R.id.linea1).visibility = View.GONE
        findViewById<TextView>(R.id.linea2).visibility = View.GONE
    }

    /**
     * Every entry is tested and the last one that matches wins. Example at "11:00" with
     * "10:00|11:00" then "11:00|12:00": both match, the second program is returned, and hora ends
     * as "11:00|12:00".
     */
    fun obtenerProgramaActual(programacion: ArrayList<Programacion.InfoProgramacion>, hora: String): Programas.Programa? {
        var programaAct: Programas.Programa? = null
        val programasSeleccionados = programacion.indices.filter { dentroRangoHorario(programacion[it].rango, hora) }
        programasSeleccionados.forEach {
            programaAct = programacion[it].programa
        }

        // If no range contains hora, programaAct stays null and callers keep what they show.
        return programaAct
    }

    // rango tiene el formato "desde|hasta", cada hora como "HH:mm"
    private fun dentroRangoHorario(rango: String, horaSistema: String): Boolean {
        // Joins hour and minute into "HHmm" strings and compares them as text, which orders
        // correctly only when both sides are zero-padded. Example: "09:05" in "09:00|10:00" gives
        // "0900" <= "0905" <= "1000", so it matches. Both ends are inclusive, and a range whose
        // start sorts after its end never matches.
        val spliteoSistema = horaSistema.split(":")
        val sistemaHora = spliteoSistema[0]
        val sistemaMinutos = spliteoSistema[1]
        val sistemaFinal = "$sistemaHora$sistemaMinutos"

        val spliteo = rango.split("|")
        val desde: String = spliteo[0]
        val hasta: String = spliteo[1]

        val spliteoHorarioDesde = desde.split(":")
        val desdeHora: String = spliteoHorarioDesde[0]
        val desdeMinutos: String = spliteoHorarioDesde[1]
        val desdeFinal: String = "$desdeHora$desdeMinutos"

        val spliteoHorarioHasta = hasta.split(":")
        val hastaHora: String = spliteoHorarioHasta[0]
        val hastaMinutos: String = spliteoHorarioHasta[1]
        val hastaFinal: String = "$hastaHora$hastaMinutos"

        // A match also records the range in hora, a side effect that obtenerProgramaActual relies
        // on for the live player screen.
        return if (sistemaFinal >= desdeFinal && sistemaFinal <= hastaFinal) {
            hora = rango
            true
        } else
            false
    }

    /**
     * The font files must exist in assets; createFromAsset throws if one is missing.
     */
    fun cargarFuentes() {
        val ralewayExtrabold = Typeface.createFromAsset(assets, "Raleway-ExtraBold.ttf")
        val ralewaySemiBold = Typeface.createFromAsset(assets, "Raleway-SemiBold.ttf")
        findViewById<TextView>(R.id.header_titulo).typeface = ralewayExtrabold
        findViewById<TextView>(R.id.mini_player_programa).typeface = ralewaySemiBold
        findViewById<TextView>(R.id.mini_player_programa_no_vivo).typeface = ralewayExtrabold
        findViewById<TextView>(R.id.main_no_se_han_encontrado).typeface = ralewaySemiBold
    }

    /**
     * Runs off the main thread. It computes the Montevideo wall-clock time, finds that day's
     * program on air from the stored schedule, and posts mini player and notification updates with
     * runOnUiThread.
     */
    inner class MyTimerTask : TimerTask() {
        override fun run() {
            var calendario = Calendar.getInstance()
            calendario.timeZone = TimeZone.getTimeZone("America/Montevideo")
            // Calendar.HOUR is the 12-hour field, 0 to 11, and AM_PM tells the half. Example: 3 PM
            // gives HOUR 3, mapped to 15; 9 AM keeps 9.
            var horaActual = calendario.get(Calendar.HOUR)
            horaFinal = horaActual
            minutoActual = calendario.get(Calendar.MINUTE)
            val pm = calendario.get(Calendar.AM_PM) == Calendar.PM
            if (pm) {
                horaFinal = when (horaActual) {
                    0 -> 12
                    1 -> 13
                    2 -> 14
                    3 -> 15
                    4 -> 16
                    5 -> 17
                    6 -> 18
                    7 -> 19
                    8 -> 20
                    9 -> 21
                    10 -> 22
                    11 -> 23
                    12 -> 12
                    else -> 0
                }
            } else {
                if (horaActual == 12) {
                    horaFinal = 0
                }
            }
            // Stored as "HH:mm" through parsearHora: hour 15 and minute 7 give "15:7", then
            // "15:07". The lookup below reads it back.
            SingletonHorarios.getInstance().cargarNowSistema(parsearHora(horaFinal.toString() + ":" + minutoActual))
            // The day comes from the same Montevideo calendar as the hour, since the schedule's
            // now.dia_semana is kept from the last successful load.
            val dia = arrayOf("domingo", "lunes", "martes", "miercoles", "jueves", "viernes", "sabado")[calendario.get(Calendar.DAY_OF_WEEK) - 1]
            // Set by programacionService's success callback, which is also the only place the
            // timer is started, so a schedule is present here.
            val programacion = SingletonHorarios.getInstance().obtenerProgramacion()
            val actual = when (dia) {
                "lunes" -> programacion.lunes
                "martes" -> programacion.martes
                "miercoles" -> programacion.miercoles
                "jueves" -> programacion.jueves
                "viernes" -> programacion.viernes
                "sabado" -> programacion.sabado
                "domingo" -> programacion.domingo
                else -> programacion.lunes
            }

            val programaActual: Programas.Programa? = obtenerProgramaActual(actual, SingletonHorarios.getInstance().obtenerHoraSistema())
            if (programaActual != null) {
                runOnUiThread {
                    cargarMiniPlayerTimer(programaActual)
                }
                // Shared with manejadorNotificaciones and the live tab, which read the live
                // program's name and icon from the singleton.
                SingletonHandler.getInstance().cargarProgramaVivo(programaActual)
                if (SingletonHandler.getInstance().obtenerNotificacionVivo() != null) {
                    runOnUiThread {
                        // Refreshes only a notification that already exists. With a live player
                        // only stop shows; otherwise the default button set is used.
                        manejadorNotificaciones(applicationContext, ocultarTodo = SingletonHandler.getInstance().obtenerExoPlayer() != null)
                    }
                }
            }
        }
    }

    /**
     * Leaves the mini player alone while the streaming service reports playback, so the timer does
     * not overwrite the article being heard.
     */
    fun cargarMiniPlayerTimer(programaActual: Programas.Programa) {
        if (!StreamingService.reproduciendo()) {
            findViewById<TextView>(R.id.mini_player_programa).text = programaActual.nombre
            Glide.with(applicationContext).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(findViewById(R.id.mini_player_imagen))
        }
    }

    /**
     * Stores the banner link and source for contadorPublicidad. A failed request shows the
     * unexpected-error dialog.
     */
    override fun bannerService() {
        presenter?.bannerService(object : MainInterface.BannerCallback {
            override fun onSuccess(publicidad: Publicidad) {
                linkPublicidad = publicidad.link
                urlPublicidad = publicidad.source
            }

            override fun onError() {
                FormatoHandler.mostrarError(Dialog(this@MainView), getString(R.string.error_inesperado), R.drawable.error_inesperado, this@MainView)
            }
        })
    }

    /**
     * Starts the live stream only when no live player exists; otherwise it does nothing. It stops
     * the streaming service first, builds and starts the player, switches the mini player to its
     * live layout, and posts the stop-only notification.
     */
    private fun inicializarExoPlayer() {
        if (SingletonHandler.getInstance().obtenerExoPlayer() == null) {
            stopService(Intent(this, StreamingService::class.java))
            //El servicio de audio
            val BUFFER_SEGMENT_SIZE = 64 * 1024
            // Same pipeline as the reload button: one audio renderer fed by an extractor over the
            // streaming URL with a 16 MiB buffer.
            val player = ExoPlayer.Factory.newInstance(1)
            val uri = Uri.parse(ApiConstants.STREAMING_URL)
            val allocator = DefaultAllocator(BUFFER_SEGMENT_SIZE)
            val userAgent = Util.getUserAgent(this, "ExoPlayerDemo")
            val dataSource = DefaultUriDataSource(this, null, userAgent)
            val extractorSampleSource = ExtractorSampleSource(
                    uri,
                    dataSource,
                    allocator,
                    BUFFER_SEGMENT_SIZE * 256
            )
            val audioRenderer = MediaCodecAudioTrackRenderer(extractorSampleSource)
            player.prepare(audioRenderer)
            player.playWhenReady = true
            // Kept in the singleton so the buttons, the receiver, onResume and the notification
            // all find the same player.
            SingletonHandler.getInstance().cargarExoPlayer(player)

            findViewById<LinearLayout>(R.id.mini_player_layout_vivo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mini_player_layout_no_vivo).visibility = View.GONE
            if (SingletonHandler.getInstance().obtenerProgramaVivo() != null) {
                findViewById<TextView>(R.id.mini_player_programa).text = SingletonHandler.getInstance().obtenerProgramaVivo().nombre
            }
            if (SingletonHandler.getInstance().obtenerIconoVivo() != null) {
                Glide.with(this).load(SingletonHandler.getInstance().obtenerIconoVivo()).into(findViewById(R.id.mini_player_imagen))
            }
            findViewById<ImageButton>(R.id.menu_play).visibility = View.GONE
            findViewById<ImageButton>(R.id.menu_pause).visibility = View.VISIBLE
            // Tells the streaming service its playing flag is false, since the service was stopped
            // above.
            StreamingService.cambiarReproduciendo(false)
            manejadorNotificaciones(this, ocultarTodo = true)
        }
    }
}
