/*
 * Loads the program list with a GET to the fixed PROGRAMAS URL, converts the JSON object with Gson
 * into a Programas instance and reports it through onSuccess. Failures reach onError without the
 * VolleyError. The class mirrors the other interactors in this package and differs only in URL and
 * model.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.ProgramasInterface
import norsatra.com.norsatra.models.Programas
import norsatra.com.norsatra.utils.VolleyUtils

import com.google.gson.Gson

class ProgramasInteractor(var context: Context, var presenter: ProgramasInterface.Presenter) : ProgramasInterface.Interactor {
    override fun programasService(callback: ProgramasInterface.ProgramasCallback) {
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET,
                ApiConstants.PROGRAMAS, null,
                Response.Listener { response ->
                    val gson = Gson()
                    // Gson matches keys to field names: extra keys are ignored, and missing ones
                    // leave fields unset, which is null for object types.
                    val programas = gson.fromJson(response.toString(), Programas::class.java)
                    callback.onSuccess(programas)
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
