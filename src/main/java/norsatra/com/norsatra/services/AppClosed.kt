/*
 * On removal of the app's task from recents, stops and releases the player held in
 * SingletonHandler, stops StreamingService, cancels notification 200 and clears the stored live
 * notification before stopping itself; binding is refused.
 */
package norsatra.com.norsatra.services

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import norsatra.com.norsatra.models.SingletonHandler

/**
 * Servicio que detiene la reproduccion cuando la app se cierra desde recientes
 */
class AppClosed : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val exoPlayer = SingletonHandler.getInstance().obtenerExoPlayer()
        if (exoPlayer != null) {
            exoPlayer.stop()
            exoPlayer.release()
            // Cleared after release, so later callers get null rather than a released player.
            SingletonHandler.getInstance().borrarExoPlayer()
        }
        stopService(Intent(this, StreamingService::class.java))
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(200)
        SingletonHandler.getInstance().cargarNotificacionVivo(null)
        stopSelf()
    }
}
