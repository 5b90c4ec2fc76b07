/*
 * Registers a token with the backend by sending a POST to the token endpoint with the token
 * appended to the path, and the callback learns only success or failure. It holds a context but no
 * presenter.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.FirebaseInterface
import norsatra.com.norsatra.utils.NetworkResponseRequest
import norsatra.com.norsatra.utils.VolleyUtils

class FirebaseInteractor(
    var context: Context
) : FirebaseInterface.Interactor {


    override fun tokenService(token : String, callback: FirebaseInterface.TokenCallback) {
        // The listener ignores the reply body, so only whether the request completed matters.
        val request = object : NetworkResponseRequest(
            Request.Method.POST,
            ApiConstants.TOKEN + token,
            Response.Listener { callback.onSuccess() },
            Response.ErrorListener { callback.onError() }) {}
        VolleyUtils.getInstance(context).addToRequestQueue(request)
    }

    override fun isNetworkAvailable() : Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
