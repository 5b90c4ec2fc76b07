package norsatra.com.norsatra

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import norsatra.com.norsatra.interfaces.ContenidosInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.models.SingletonHandler
import norsatra.com.norsatra.presenters.ContenidosPresenter
import norsatra.com.norsatra.services.StreamingService
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The playback tests' shared part: a section's podcasts as the app loads them, the list it plays from, and the service run with the host's media info. */
object Reproduccion {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** No player left over from another test. */
    fun sinReproducir() {
        StreamingService.mediaPlayer = null
        StreamingService.cambiarReproduciendo(false)
        SingletonHandler.getInstance().borrarExoPlayer()
    }

    /** Page 1 of a section ("programa/seccion") through ContenidosPresenter and the API stand-in. */
    fun seccion(id: String): ArrayList<Podcasts.Podcast> {
        var pagina: Podcasts? = null
        ContenidosPresenter(app, object : ContenidosInterface.View { override fun onInternetError() { fail("offline") } })
                .contenidosService(false, 1, id, object : ContenidosInterface.ContenidosCallback {
                    override fun onSuccess(podcasts: Podcasts) { pagina = podcasts }
                    override fun onError() { fail("API error") }
                })
        Host.esperar { pagina != null }
        return pagina!!.records
    }

    /** The list to play and the current position, stored as ContenidosView's play button does. */
    fun lista(records: ArrayList<Podcasts.Podcast>, posicion: Int) {
        SingletonHandler.getInstance().borrarListaContenidos()
        SingletonHandler.getInstance().cargarListaContenidos(Podcasts(1, records))
        posicion(posicion)
    }

    fun posicion(valor: Int) = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putInt("posicion", valor).commit()

    fun posicion() = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getInt("posicion", -1)

    /** The last start of StreamingService the app asked for since the previous call, or null. */
    fun servicio(): Intent? {
        var ultimo: Intent? = null
        while (true) {
            val i = shadowOf(app).nextStartedService ?: return ultimo
            if (i.component?.className == StreamingService::class.java.name) ultimo = i
        }
    }

    /** Runs StreamingService with the intent, its url being an mp3 of ms milliseconds, until it plays. */
    fun sonar(intent: Intent, ms: Int) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("url")), ShadowMediaPlayer.MediaInfo(ms, 0))
        Robolectric.buildService(StreamingService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
