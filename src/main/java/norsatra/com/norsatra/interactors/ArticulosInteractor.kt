/*
 * Records a hit for an article by sending a POST to the hit endpoint with the article id appended
 * to the path, then tells the callback only whether it succeeded or failed. The request runs on
 * the shared queue from VolleyUtils.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.ArticulosInterface
import norsatra.com.norsatra.utils.NetworkResponseRequest
import norsatra.com.norsatra.utils.VolleyUtils

class ArticulosInteractor(
    var context: Context,
    var presenter: ArticulosInterface.Presenter
) : ArticulosInterface.Interactor {

    /**
     * The id goes in unencoded, so id "7" posts to the base plus hit/7.
     */
    override fun articuloService(id : String, callback: ArticulosInterface.ArticulosCallback) {
        val request = object : NetworkResponseRequest(
            Request.Method.POST,
            ApiConstants.HIT + id,
            Response.Listener { callback.onSuccess() },
            Response.ErrorListener { callback.onError() }) {}
        VolleyUtils.getInstance(context).addToRequestQueue(request)
    }

    override fun isNetworkAvailable() : Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }

}
