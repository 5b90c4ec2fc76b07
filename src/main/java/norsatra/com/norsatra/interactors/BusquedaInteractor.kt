/*
 * Runs a paged text search against the search endpoint and hands the callback a Podcasts object
 * that Gson parses from the JSON reply, or calls onError on failure. isNetworkAvailable lets the
 * caller check connectivity before queueing.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.android.volley.toolbox.JsonObjectRequest

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.BusquedaInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.utils.VolleyUtils

class BusquedaInteractor(
    var context: Context,
    var presenter: BusquedaInterface.Presenter
) : BusquedaInterface.Interactor {

    override fun searchService(pagina : Int, texto : String, callback: BusquedaInterface.SearchCallback) {
        // Text and page form the path without encoding, so texto "jazz" with pagina 2 requests the
        // base plus contenido/buscar/jazz/2.
        val request = object : JsonObjectRequest(
            Request.Method.GET,
            ApiConstants.BUSCAR + texto + "/" + pagina.toString(),
            null,
            Response.Listener { response ->
                val gson = Gson()
                // The JSONObject is turned back into a string so Gson can map it onto Podcasts.
                val podcasts = gson.fromJson(response.toString(), Podcasts::class.java)
                callback.onSuccess(podcasts)
            },
            Response.ErrorListener { callback.onError() }) {}
        VolleyUtils.getInstance(context).addToRequestQueue(request)
    }

    override fun isNetworkAvailable() : Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }

}
