/*
 * Plays streamed audio in the background through a single MediaPlayer kept in the companion
 * object, so screens can control it through static methods without binding. onStartCommand
 * replaces any earlier player with one for the intent's "url" and starts it once it is prepared.
 * It then reports progress by broadcasts: an icon update, the total length, a position update
 * every second from the shared handler, and an end-of-track notice. onDestroy releases the player
 * and stops that loop. The "reproduciendo" flag is set by every control method and callback.
 */
package norsatra.com.norsatra.services

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.IBinder

import com.google.firebase.analytics.FirebaseAnalytics

import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler

/**
 * Servicio desde donde se reproduce en segundo plano los contenidos de musica y podcast
 */
class StreamingService : Service() {
    /**
     * This state belongs to the class rather than to one service instance, so it outlives any
     * single start of the service.
     */
    companion object {
        /**
         * Handler() binds to the looper of the thread that first loads the companion. Every
         * progress runnable is posted to it and cancelled through it.
         */
        val handler = Handler()

        /**
         * The flag is null until the first service instance is created, and this reports null as
         * false.
         */
        fun reproduciendo(): Boolean {
            return reproduciendo ?: false
        }

        fun playerNotNull(): Boolean {
            return mediaPlayer != null
        }

        fun cambiarReproduciendo(reprod: Boolean){
            reproduciendo = reprod
        }

        /**
         * Example: a length of 185000 ms gives 185 % 60 = 5 seconds and 185000 / 60000 = 3
         * minutes, which yields "3:5" with no zero padding. With no player it returns "".
         */
        fun duracion(): String {
            var duracion: String = ""
            if(mediaPlayer != null){
                val segundos = (mediaPlayer!!.getDuration() / 1000) % 60
                val minutosFinal = ((mediaPlayer!!.getDuration() / (1000*60)))
                val segundosFinal = segundos % 60
                duracion = minutosFinal.toString() +':'+ segundosFinal.toString()
            }
            return duracion
        }

        /**
         * Whole seconds, truncated, so 185999 ms gives 185; -1 means no player exists.
         */
        fun getDuracion(): Int {
            var duracion: Int = -1
            if(mediaPlayer != null){
                duracion = (mediaPlayer!!.getDuration() / 1000)
            }
            return duracion
        }

        /**
         * This method and the two below do nothing, not even changing the flag, when no player
         * exists.
         */
        fun pausarReproductor(){
            if(mediaPlayer != null){
                mediaPlayer!!.pause()
                reproduciendo = false
            }
        }

        fun stopReproductor(){
            if(mediaPlayer != null){
                mediaPlayer!!.stop()
                reproduciendo = false
            }
        }

        fun playReproductor(){
            if(mediaPlayer != null){
                mediaPlayer!!.start()
                reproduciendo = true
            }
        }

        /**
         * The offset is added to the stored "posicion", and the result is saved even when it is
         * out of range. For example, with 3 stored and an offset of 1, it saves 4. With 4 records
         * this returns null, as it does for a result below 0.
         */
        fun obtenerArticulo(context: Context, accion: Int): Podcasts.Podcast?{
            // The record list comes from the shared singleton, and the stored position indexes
            // into it.
            val lista = SingletonHandler.getInstance().obtenerListaContenidos()
            val preferencias = context.getSharedPreferences("Preferencias",Context.MODE_PRIVATE)
            var posicion : Int = preferencias.getInt("posicion", 0)
            posicion += accion
            var editor : SharedPreferences.Editor = preferencias.edit()
            editor.putInt("posicion", posicion)
            editor.apply()
            editor.commit()
            var articulo: Podcasts.Podcast? = null
            if(posicion >= 0 && posicion < lista.records.size){
                articulo = lista.records.get(posicion)
            }
            return articulo
        }

        @JvmStatic
        var mediaPlayer: MediaPlayer? = null
        var reproduciendo: Boolean? = null
    }

    /**
     * Each new service instance resets the shared flag to false.
     */
    init {
        reproduciendo = false
    }

    /**
     * The service only supports being started; any attempt to bind throws.
     */
    override fun onBind(intent: Intent?): IBinder {
        throw NullPointerException()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start without extras leaves the current player untouched but still returns
        // START_STICKY.
        if( intent != null && intent!!.getExtras() != null ) {

            // A missing "url" becomes "", which is still handed to setDataSource.
            val url = intent!!.getExtras().getString("url", "")
            val maximizar = intent!!.getExtras().getBoolean("maximizar", false)

            // A previous player, playing or paused, is released and its progress loop cancelled
            // before being replaced; only a playing one is stopped first.
            if(mediaPlayer != null){
                handler.removeCallbacksAndMessages(null)
                if(reproduciendo!!) mediaPlayer?.stop()
                mediaPlayer?.release()
                reproduciendo = false
            }

            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            // Once preparation finishes, any ExoPlayer held by the singleton is stopped and
            // cleared so that only this player sounds. The play is then logged with the live
            // program's name.
            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    if(SingletonHandler.getInstance().obtenerExoPlayer() != null){
                        SingletonHandler.getInstance().obtenerExoPlayer().stop()
                        SingletonHandler.getInstance().borrarExoPlayer()
                    }
                    val bundle = Bundle()
                    bundle.putString("programa", SingletonHandler.getInstance().obtenerProgramaVivo().nombre)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("Play_Vivo", bundle)
                    mediaPlayer?.start()
                    reproduciendo = true
                    var notificationManager : NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notification 200 is cancelled because playback has started.
                    notificationManager.cancel(200)
                    val iconoIntent = Intent()
                    iconoIntent.setAction("ACTION_ACTUALIZAR_ICONO")
                    iconoIntent.putExtra("reproduciendo", true)
                    sendBroadcast(iconoIntent)
                    val broadcastIntent = Intent()
                    broadcastIntent.setAction("ACTION_SEEK")
                    // The total length is sent once, in whole seconds, for receivers to size their
                    // seek bar.
                    broadcastIntent.putExtra("duracionSegundos", mediaPlayer!!.getDuration() / 1000)
                    sendBroadcast(broadcastIntent)
                    // This runnable reposts itself every 1000 ms until the handler is cleared by
                    // the next onStartCommand or by onDestroy.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            val broadcastIntent = Intent()
                            broadcastIntent.setAction("ACTION_SEEK_UPDATE")
                            // One millisecond is added before the integer division, so 4999 ms
                            // reports 5 and 999 ms reports 1.
                            broadcastIntent.putExtra("duracionAct", (mediaPlayer!!.getCurrentPosition() + 1) / 1000)
                            sendBroadcast(broadcastIntent)
                            handler.postDelayed(this, 1000)
                        }
                    }, 1000)
                }
            })
            // On completion, starts flagged "desdeListas" first broadcast ACTION_LISTAS. Every
            // completion then broadcasts SIGUIENTE_ARTICULO.
            mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    if( intent!!.getExtras().getString("desdeListas", "") == "desdeListas"){
                        val broadcastIntent = Intent()
                        broadcastIntent.setAction("ACTION_LISTAS")
                        sendBroadcast(broadcastIntent)
                    }
                    val siguiente = Intent()
                    siguiente.setAction("SIGUIENTE_ARTICULO")
                    sendBroadcast(siguiente)
                }
            })
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check at
        // the top skips.
        return START_STICKY
    }

    /**
     * Releases and forgets the player and stops the progress loop. It then tells listeners playback
     * stopped so the icon can update.
     */
    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        reproduciendo = false
        handler.removeCallbacksAndMessages(null)

        val intent = Intent()
        intent.setAction("ACTION_ACTUALIZAR_ICONO")
        intent.putExtra("reproduciendo", false)
        sendBroadcast(intent)
        super.onDestroy()
    }
}
