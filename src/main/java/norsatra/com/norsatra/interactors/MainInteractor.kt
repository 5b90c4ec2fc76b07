/*
 * Serves the main screen with two independent Volley GET requests, one for the schedule and one
 * for the advertising banner. Each turns its JSON reply into a model with Gson and answers its own
 * callback. Both go on the same VolleyUtils queue, so their replies may arrive in either order,
 * and neither call waits for the other.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.MainInterface
import norsatra.com.norsatra.models.Programacion
import norsatra.com.norsatra.models.Publicidad
import norsatra.com.norsatra.utils.VolleyUtils

class MainInteractor(var context: Context, var presenter: MainInterface.Presenter) : MainInterface.Interactor {

    override fun programacionService(callback: MainInterface.ProgramacionCallback) {

        val programacionRequest = object : JsonObjectRequest(Request.Method.GET, ApiConstants.PROGRAMACION, null, Response.Listener { response ->
            val gson = Gson()
            val programacion = gson.fromJson(response.toString(), Programacion::class.java)
            callback.onSuccess(programacion)
        }, Response.ErrorListener { error ->
            callback.onError()
        }) {}

        VolleyUtils.getInstance(context).addToRequestQueue(programacionRequest)
    }

    override fun bannerService(callback: MainInterface.BannerCallback) {

        // The banner reply is read as a Publicidad model and goes to BannerCallback, kept apart
        // from the schedule's ProgramacionCallback.
        val bannerRequest = object : JsonObjectRequest(Request.Method.GET, ApiConstants.PUBLICIDAD, null, Response.Listener { response ->
            val gson = Gson()
            val publicidad = gson.fromJson(response.toString(), Publicidad::class.java)
            callback.onSuccess(publicidad)
        }, Response.ErrorListener { error ->
            callback.onError()
        }) {}

        VolleyUtils.getInstance(context).addToRequestQueue(bannerRequest)

    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
