package norsatra.com.norsatra.utils

import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.services.StreamingService
import norsatra.com.norsatra.views.MainView

class PhoneState(var context: Context) : PhoneStateListener() {

    companion object {
        /**
         * Shared by every instance. It is true from when a call paused playback (set by
         * NotificacionBroadcast) until the call ends.
         */
        var phoneRinging : Boolean? = false
    }

    override fun onCallStateChanged(state: Int, incomingNumber: String) {

        when (state) {
            // Returning to idle resumes playback in both branches, only when a call paused it. If
            // a player exists it is resumed directly; otherwise the streaming service starts it.
            TelephonyManager.CALL_STATE_IDLE -> {
                if (phoneRinging == true) {
                    if (SingletonHandler.getInstance().obtenerExoPlayer() != null) {
                        SingletonHandler.getInstance().obtenerExoPlayer().playWhenReady = true
                        MainView.ocultarPlay(context)
                    }
                    else
                        StreamingService.playReproductor()

                    // Tells receivers of "ACTION_ACTUALIZAR_ICONO" that playback is on, so they can
                    // update the play icon.
                    sendBroadcastMain(context, true)
                }

                phoneRinging = false
            }
        }

    }

    private fun sendBroadcastMain(context: Context, reproduciendo: Boolean) {
        val intentB = Intent()
        intentB.action = "ACTION_ACTUALIZAR_ICONO"
        intentB.putExtra("reproduciendo", reproduciendo)

        context.sendBroadcast(intentB)
    }
}
