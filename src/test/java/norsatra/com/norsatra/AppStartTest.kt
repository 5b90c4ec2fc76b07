package norsatra.com.norsatra

import android.widget.TextView
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.SplashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() {
        Host.api
    }

    @Test
    fun splashOpensMainViewWhichShowsTheLiveProgram() {
        val splash = Robolectric.setupActivity(SplashView::class.java)
        Host.esperar { shadowOf(splash).nextStartedActivity?.let { assertEquals(MainView::class.java.name, it.component!!.className); true } ?: false }
        assertTrue(splash.isFinishing)
        val main = Robolectric.setupActivity(MainView::class.java)
        Host.esperar { main.findViewById<TextView>(R.id.mini_player_programa).text.isNotEmpty() }
        println(main.findViewById<TextView>(R.id.mini_player_programa).text)
    }
}
