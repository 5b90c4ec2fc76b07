/*
 * A full-screen, portrait splash screen that starts MainView after a short timer and then finishes
 * itself.
 */
package norsatra.com.norsatra.views

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import norsatra.com.norsatra.R

import java.util.Timer
import java.util.TimerTask

@Suppress("DEPRECATION")
class SplashView: Activity() {
    /**
     * Delay in milliseconds before finishSplash runs.
     */
    private val SPLASH_SCREEN_DELAY: Long = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        val task = object : TimerTask() {
            override fun run() {
                // This runs on the Timer's background thread, not the main thread.
                finishSplash()
            }
        }

        val timer = Timer()
        timer.schedule(task, SPLASH_SCREEN_DELAY)
    }

    private fun finishSplash() {
        val intentSplash = Intent(this, MainView::class.java)
        startActivity(intentSplash)
        // finish removes the splash from the back stack, so pressing back in MainView does not
        // return to it.
        finish()
    }
}
