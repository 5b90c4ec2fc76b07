/*
 * Handles broadcasts for play, pause, previous, next, automatic advance and phone state. Play and
 * stop act on the ExoPlayer in SingletonHandler when there is one, and otherwise on
 * StreamingService. They then broadcast ACTION_ACTUALIZAR_ICONO with the new playing flag.
 * Previous and next read the current index from the "posicion" preference and skip a neighbouring
 * record whose source_mp3 is empty. They restart StreamingService on the chosen article through
 * anteriorSiguiente, then ask the mini player to refresh. A phone-state broadcast registers a
 * PhoneState listener and pauses playback the same way stop does.
 */
package norsatra.com.norsatra.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.utils.PhoneState
import norsatra.com.norsatra.views.MainView

class NotificacionBroadcast : BroadcastReceiver() {

    /**
     * These are the action strings compared in onReceive. LLAMADA is the platform's phone-state
     * broadcast action.
     */
    private val ACTION_PLAY = "ACTION_PLAY"
    private val ACTION_STOP = "ACTION_STOP"
    private val ACTION_ANT = "ACTION_ANT"
    private val ACTION_SIG = "ACTION_SIG"
    private val SIGUIENTE_ARTICULO = "SIGUIENTE_ARTICULO"
    private val LLAMADA = "android.intent.action.PHONE_STATE"

    override fun onReceive(context: Context, intent: Intent?) {
        val preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        // When no "posicion" is stored, indice is 0 and is treated as the first record.
        val indice = preferencias.getInt("posicion", 0)
        // Throws NullPointerException if the intent is null.
        val action = intent!!.action
        if (action == ACTION_PLAY) {
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = true
                MainView.ocultarPlay(context)
            } else {
                StreamingService.playReproductor()
            }
            sendBroadcastMain(context, true)
        } else if (action == ACTION_STOP) {
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = false
                MainView.ocultarPausa(context)
            } else {
                StreamingService.pausarReproductor()
            }
            sendBroadcastMain(context, false)
        } else if (action == ACTION_ANT) {
            // At index 0 there is no previous record, so only the mini player info is refreshed. A
            // previous record with an empty source_mp3 is skipped by moving back 2, and at index 1
            // that leaves nothing to move to.
            if (indice > 1 || indice == 1 && SingletonHandler.getInstance().obtenerListaContenidos().records[0].source_mp3 != "") {
                // Example: at indice 3 with record 2's source_mp3 empty, operacion is -2, so
                // playback moves to record 1.
                anteriorSiguiente(context, if (SingletonHandler.getInstance().obtenerListaContenidos().records[indice - 1].source_mp3 == "") -2 else -1)
            }
            sendBroadcastMainPrograma(context)
        } else if (action == ACTION_SIG) {
            siguienteArticulo(indice, context)
            sendBroadcastMainPrograma(context)
        } else if (action == SIGUIENTE_ARTICULO) {
            // Unlike ACTION_SIG, this path is not tied to a notification button. It advances the
            // same way and sends the same mini player refresh.
            siguienteArticulo(indice, context)

            val intentB = Intent()
            intentB.action = "ACTUALIZAR_INFO_MINI_PLAYER"
            context.sendBroadcast(intentB)
        } else if (action == LLAMADA) {
            // A new PhoneState listener is registered on every phone-state broadcast this receiver
            // gets.
            val phoneListener = PhoneState(context)
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)

            // Marks that the call interrupted playback, so that PhoneState resumes it when the call
            // ends.
            if (SingletonHandler.getInstance().obtenerExoPlayer()?.playWhenReady ?: StreamingService.reproduciendo()) PhoneState.phoneRinging = true
            // Pauses playback the same way as ACTION_STOP, including the icon broadcast below.
            if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = false
                MainView.ocultarPausa(context)
            } else {
                StreamingService.pausarReproductor()
            }
            sendBroadcastMain(context, false)
        }
    }

    /**
     * The reproduciendo extra carries the new playing state, so receivers can switch between the
     * play and pause icons.
     */
    private fun sendBroadcastMain(context: Context, reproduciendo: Boolean) {
        val intentB = Intent()
        intentB.action = "ACTION_ACTUALIZAR_ICONO"
        intentB.putExtra("reproduciendo", reproduciendo)
        context.sendBroadcast(intentB)
    }

    private fun sendBroadcastMainPrograma(context: Context) {
        val intentB = Intent()
        intentB.action = "ACTUALIZAR_INFO_MINI_PLAYER"
        context.sendBroadcast(intentB)
    }

    private fun siguienteArticulo(indice: Int, context: Context) {
        // Only advances when a next record exists. On the last record nothing changes. A next
        // record with an empty source_mp3 is skipped by moving 2: from indice 3, record 4 is
        // passed over. When that record is the last one, nothing changes either.
        if (indice < SingletonHandler.getInstance().obtenerListaContenidos().records.size - 1) {
            if (SingletonHandler.getInstance().obtenerListaContenidos().records[indice + 1].source_mp3 == "") {
                if (indice < SingletonHandler.getInstance().obtenerListaContenidos().records.size - 2) anteriorSiguiente(context, 2)
            } else {
                anteriorSiguiente(context, 1)
            }
        }
    }

    /**
     * Stops the running stream and asks StreamingService for the article operacion records away
     * (for example -2, -1, 1 or 2). It stores that article as the current article, partial
     * article, program and live icon in SingletonHandler. Finally it starts the service again with
     * the article's source_mp3 as "url".
     */
    private fun anteriorSiguiente(context: Context, operacion: Int) {
        context.stopService(Intent(context, StreamingService::class.java))
        val articulo = StreamingService.obtenerArticulo(context, operacion)
        SingletonHandler.getInstance().cargarArticuloParcial(articulo)
        SingletonHandler.getInstance().cargarArticulo(articulo)
        // If obtenerArticulo returns null, this throws after the service has already been stopped,
        // so playback does not restart.
        SingletonHandler.getInstance().cargarProgramaActual(articulo!!.programa)
        SingletonHandler.getInstance().cargarIconoVivo(articulo.programa.icon)

        val intentResult = Intent(context, StreamingService::class.java)
        intentResult.putExtra("url", articulo.source_mp3)
        context.startService(intentResult)
    }
}
