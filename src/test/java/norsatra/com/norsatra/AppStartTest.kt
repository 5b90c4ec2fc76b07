/*
 * Starts the app at SplashView and follows it into MainView, checking that the bottom menu keeps
 * its labels without shifting, that the home fragment is shown, and that the live program's name
 * arrives.
 */
package norsatra.com.norsatra

import android.content.Intent
import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView
import android.widget.TextView
import norsatra.com.norsatra.views.InicioView
import norsatra.com.norsatra.views.MainView
import norsatra.com.norsatra.views.SplashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Touching Host.api starts the local API server and points the app at it before any
        // activity is created.
        Host.api
    }

    @Test
    fun splashOpensMainViewWhichShowsTheLiveProgram() {
        val splash = Robolectric.setupActivity(SplashView::class.java)
        var siguiente: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // siguiente.
        Host.esperar { siguiente = shadowOf(splash).nextStartedActivity; siguiente != null }
        assertEquals(MainView::class.java.name, siguiente!!.component!!.className)
        assertTrue(splash.isFinishing)
        // Built from the splash's own intent, so MainView gets whatever the splash passed it.
        val main = Robolectric.buildActivity(MainView::class.java, siguiente).setup().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.bottomNavigationMenu)
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, menu.labelVisibilityMode)
        assertFalse(menu.isItemHorizontalTranslationEnabled)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is InicioView)
        Host.esperar { main.findViewById<TextView>(R.id.mini_player_programa).text.isNotEmpty() }
    }
}
