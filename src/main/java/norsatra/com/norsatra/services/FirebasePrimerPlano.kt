/*
 * Handles incoming Firebase messages while the app is running. A message with a notification
 * payload sets the "notificaciones" preference to true and shows a system notification built from
 * its title and body. Separately, a message whose data map is non-null, even when empty, triggers
 * an "ACTION_NOTIFICACION" broadcast for in-app receivers. One message can cause both effects.
 */
package norsatra.com.norsatra.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import norsatra.com.norsatra.R

class FirebasePrimerPlano : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        //Se comprueba si la notificacion recibida es para mostrar la vista o si tiene que actualizar simplemente datos
        if(remoteMessage.notification != null){
            val titulo = remoteMessage.notification!!.title
            val texto = remoteMessage.notification!!.body
            val preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
            var editor: SharedPreferences.Editor = preferencias.edit()
            // The flag records that a visible notification arrived, for other screens to read from
            // the shared "Preferencias" file.
            editor.putBoolean("notificaciones", true)
            editor.apply()
            editor.commit()
            // A missing title or body leaves that line of the notification empty.
            showNotification(applicationContext, titulo, texto)
        }
        // This check is independent of the one above, so a message carrying both payloads also
        // produces the broadcast.
        if(remoteMessage.data != null){
            val intent = Intent()
            intent.setAction("ACTION_NOTIFICACION")
            sendBroadcast(intent)
        }
    }

    /**
     * Metodo para crear un intent con una notificacion
     */
    private fun showNotification(context: Context, title: String?, text: String?){

        // The intent names only an action string, so tapping the notification opens whichever
        // activity declares that action.
        val notificationIntent = Intent("norsatra.com.norsatra.views.Notificacion")
        // Request code 0 and no flags are used, so every notification gets an equivalent pending
        // intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon2)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
