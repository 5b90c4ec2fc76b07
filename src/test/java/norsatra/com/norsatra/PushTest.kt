/*
 * Checks the two Firebase services against the app's preferences and the API host.
 * FirebaseInstance stores a refreshed token and sends it, and tokenEnviado becomes true once the
 * send succeeds. MainView is expected to resend a stored token while that flag is false.
 * FirebasePrimerPlano turns a message into notification 0 and lights the bell in an open MainView.
 */
package norsatra.com.norsatra

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.widget.ImageButton
import com.google.firebase.iid.FirebaseInstanceId
import norsatra.com.norsatra.services.FirebaseInstance
import norsatra.com.norsatra.services.FirebasePrimerPlano
import norsatra.com.norsatra.views.MainView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * This is a getter, so each read gets the preferences anew after services and activities have
     * written to them.
     */
    private val preferencias get() = RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Host.api is read only for what its initialization does.
        Host.api
    }

    @Test
    fun tokenIsStoredAndSentAndResentAtStartUntilSent() {
        // Starting FirebaseInstance with the refresh action makes it handle a new token, as the
        // platform would.
        Robolectric.buildService(FirebaseInstance::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        val token = FirebaseInstanceId.getInstance().token
        assertEquals(token, preferencias.getString("token", ""))
        // The flag is waited on through Host.esperar rather than read once, because the send
        // finishes after startCommand returns.
        Host.esperar { preferencias.getBoolean("tokenEnviado", false) }
        assertTrue(token in Host.api.tokens())

        // The random suffix means this token can only reach tokens() through the resend.
        val pendiente = "pendiente-" + UUID.randomUUID()
        // commit writes synchronously, before MainView starts and reads the value; setting the
        // flag to false marks the token as unsent.
        preferencias.edit().putString("token", pendiente).putBoolean("tokenEnviado", false).commit()
        Robolectric.setupActivity(MainView::class.java)
        Host.esperar { preferencias.getBoolean("tokenEnviado", false) }
        assertTrue(pendiente in Host.api.tokens())
    }

    @Test
    fun messageShowsANotificationAndLightsTheBell() {
        val main = Robolectric.setupActivity(MainView::class.java)
        val campana = main.findViewById<ImageButton>(R.id.campana_notificaciones)
        // Before any message arrives, the bell uses the plain hbell drawable.
        assertEquals(R.drawable.hbell, shadowOf(campana.background).createdFromResId)
        val mensaje = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Nuevo programa").putExtra("body", "Hoy a las 20").putExtra("id", "7")
        Robolectric.buildService(FirebasePrimerPlano::class.java, mensaje).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Messages use notification id 0, so each new one replaces the last.
        val notificacion = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(0)
        assertEquals("Nuevo programa", notificacion.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Hoy a las 20", notificacion.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(R.drawable.hbell_active, shadowOf(campana.background).createdFromResId)
        assertTrue(preferencias.getBoolean("notificaciones", false))
        // A message with only a body or only a title must still post, carrying the field it was
        // given.
        for ((clave, valor) in listOf("body" to "Solo el texto", "title" to "Solo el titulo")) {
            Robolectric.buildService(FirebasePrimerPlano::class.java, Intent("com.google.firebase.MESSAGING_EVENT").putExtra(clave, valor)).create().startCommand(0, 1)
            val extras = shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(0).extras
            assertEquals(valor, extras.getString(if (clave == "body") NotificationCompat.EXTRA_TEXT else NotificationCompat.EXTRA_TITLE))
        }
    }
}
