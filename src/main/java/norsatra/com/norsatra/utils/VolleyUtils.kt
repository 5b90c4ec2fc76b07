/*
 * Holds one Volley request queue for the whole process, created on the first getInstance call, and
 * offers a check of whether an active network is connected.
 */
package norsatra.com.norsatra.utils

import android.content.Context
import android.net.ConnectivityManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Keeps the one request queue of the app, made from the application context.
 */
class VolleyUtils private constructor(context: Context) {

    /**
     * Built from the application context, so the queue does not keep an Activity alive.
     */
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        private var instance: VolleyUtils? = null

        @Synchronized
        fun getInstance(context: Context): VolleyUtils {
            // The context of later calls is ignored once the instance exists.
            if (instance == null) {
                instance = VolleyUtils(context)
            }
            return instance!!
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }
    }
}
