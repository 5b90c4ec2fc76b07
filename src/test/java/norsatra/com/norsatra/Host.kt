package norsatra.com.norsatra

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import radioapi.RadioApiServer

/**
 * The host's part for the tests: the API stand-in on 127.0.0.1, with the app pointed at it, and
 * a wait that runs the main looper until Volley's answers have been delivered.
 */
object Host {
    val api: RadioApiServer by lazy {
        val server = RadioApiServer.start(0)
        System.setProperty("norsatra.api", server.baseUrl())
        server
    }

    fun esperar(condicion: () -> Boolean) {
        val fin = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condicion()) return
            if (System.currentTimeMillis() > fin) fail("timed out")
            Thread.sleep(20)
        }
    }
}
