/*
 * Fetches the start-screen data with a Volley GET to the INICIO endpoint, maps the JSON reply onto
 * an Inicio model with Gson and hands it to the caller's callback. Network checks go through the
 * same VolleyUtils helper, using the stored context.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.InicioInterface
import norsatra.com.norsatra.models.Inicio
import norsatra.com.norsatra.utils.VolleyUtils

class InicioInteractor(var context: Context, var presenter: InicioInterface.Presenter) : InicioInterface.Interactor {

    override fun inicioService(callback: InicioInterface.InicioCallback) {

        // The null body means no JSON is sent. The result reaches the caller only through
        // onSuccess or onError, never through a return value.
        val inicioRequest = object : JsonObjectRequest(Request.Method.GET, ApiConstants.INICIO, null, Response.Listener { response ->
            val gson = Gson()
            val inicio = gson.fromJson(response.toString(), Inicio::class.java)
            callback.onSuccess(inicio)
        }, Response.ErrorListener { error ->
            callback.onError()
        }) {}

        VolleyUtils.getInstance(context).addToRequestQueue(inicioRequest)
    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
