/*
 * Loads the lists data with a Volley GET to the LISTAS endpoint, turns the JSON object into a
 * Listas model through Gson and reports it through the callback passed in. isNetworkAvailable
 * hands off to VolleyUtils with the stored context.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.ListasInterface
import norsatra.com.norsatra.models.Listas
import norsatra.com.norsatra.utils.VolleyUtils

class ListasInteractor(var context: Context, var presenter: ListasInterface.Presenter) : ListasInterface.Interactor {

    override fun listasService(callback: ListasInterface.ListasCallback) {

        val listasRequest = object : JsonObjectRequest(Request.Method.GET, ApiConstants.LISTAS, null, Response.Listener { response ->
            val gson = Gson()
            val listas = gson.fromJson(response.toString(), Listas::class.java)
            callback.onSuccess(listas)
        }, Response.ErrorListener { error ->
            callback.onError()
        }) {}

        // Once the request is queued it runs asynchronously, so listasService returns before
        // either callback method fires.
        VolleyUtils.getInstance(context).addToRequestQueue(listasRequest)
    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
