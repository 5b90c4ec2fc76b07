/*
 * Fetches one program's cover data with a GET to the subprograms URL for the given id. Gson parses
 * the JSON reply into a PortadaPrograma, which goes to onSuccess, and any Volley failure ends in
 * onError with no details. The request never checks isNetworkAvailable itself, so that check is
 * left to the caller.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.SubprogramasInterface
import norsatra.com.norsatra.models.PortadaPrograma
import norsatra.com.norsatra.utils.VolleyUtils

import com.google.gson.Gson

class PortadaProgramaInteractor(var context: Context, var presenter: SubprogramasInterface.Presenter) : SubprogramasInterface.Interactor {
    override fun subProgramasService(id: String, callback: SubprogramasInterface.SubprogramasCallback) {
        // The id is appended to SUBPROGRAMAS unchanged, so it must already be valid inside a URL.
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET,
                ApiConstants.SUBPROGRAMAS + id, null,
                Response.Listener { response ->
                    val gson = Gson()
                    val subprogramas = gson.fromJson(response.toString(), PortadaPrograma::class.java)
                    callback.onSuccess(subprogramas)
                },
                Response.ErrorListener { error ->
                    callback.onError()
                }) {}

        VolleyUtils.getInstance(context).addToRequestQueue(jsonObjReq)
    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }

}
