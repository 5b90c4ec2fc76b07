/*
 * Fetches one page of podcast content, either for a program looked up by id or for a list whose id
 * is already a URL. Gson parses the JSON reply into Podcasts for the callback, and failures call
 * onError.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.android.volley.toolbox.JsonObjectRequest

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.ContenidosInterface
import norsatra.com.norsatra.models.Podcasts
import norsatra.com.norsatra.utils.VolleyUtils

class ContenidosInteractor(
    var context: Context,
    var presenter: ContenidosInterface.Presenter
) : ContenidosInterface.Interactor {

    override fun contenidosService(listas : Boolean,page : Int, id : String, callback: ContenidosInterface.ContenidosCallback) {
        // For lists the id is already a full URL
        val url = if (!listas)
        {
            // Program id "12" with page 3 gives the base plus programas/12/contenido/3.
            ApiConstants.CONTENIDOS + id + "/contenido/" + page.toString()
        }else{
            // A list URL ending in listas/5 with page 1 becomes listas/5/1, and no base is
            // prepended.
            id + "/" + page.toString()
        }

        val request = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            Response.Listener { response ->
                val gson = Gson()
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
