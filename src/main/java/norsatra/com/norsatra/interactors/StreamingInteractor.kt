/*
 * Requests the schedule from the PROGRAMACION URL, parses the JSON reply into a Hora with Gson and
 * returns it through the callback, or calls onError on any Volley failure.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.StreamingInterface
import norsatra.com.norsatra.models.Hora
import norsatra.com.norsatra.utils.VolleyUtils

import com.google.gson.Gson

class StreamingInteractor(var context: Context, var presenter: StreamingInterface.Presenter) : StreamingInterface.Interactor {
    override fun horaService(callback: StreamingInterface.HoraCallback) {
        // The anonymous subclass overrides nothing, so this behaves as a plain JsonObjectRequest,
        // and the null argument means the GET sends no body.
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET,
                ApiConstants.PROGRAMACION, null,
                Response.Listener { response ->
                    val gson = Gson()
                    val hora = gson.fromJson(response.toString(), Hora::class.java)
                    callback.onSuccess(hora)
                },
                Response.ErrorListener { error ->
                    callback.onError()
                }) {}

        // Enqueuing only schedules the request, so horaService returns before either callback
        // runs.
        VolleyUtils.getInstance(context).addToRequestQueue(jsonObjReq)
    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
