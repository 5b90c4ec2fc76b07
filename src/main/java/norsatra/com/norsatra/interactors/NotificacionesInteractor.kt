/*
 * Downloads notifications with a Volley GET and builds the Notificaciones model entry by entry
 * instead of mapping the whole reply with Gson. Each element of the "notificaciones" array is
 * sorted by its "tipo" value: type 1 is mapped fully by Gson, type 2 keeps only its text, and any
 * other type is dropped.
 */
package norsatra.com.norsatra.interactors

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson

import norsatra.com.norsatra.constants.ApiConstants
import norsatra.com.norsatra.interfaces.NotificacionesInterface
import norsatra.com.norsatra.models.Notificaciones
import norsatra.com.norsatra.utils.VolleyUtils

class NotificacionesInteractor(var context: Context, var presenter: NotificacionesInterface.Presenter) : NotificacionesInterface.Interactor {
    override fun notificacionesService(callback: NotificacionesInterface.NotificacionesCallback) {
        val notificacionesRequest = object : JsonObjectRequest(Request.Method.GET, ApiConstants.NOTIFICACIONES, null, Response.Listener { response ->

            val notificacionArrayList = ArrayList<Notificaciones.Notificacion>()

            val jsonNotificaciones = response.getJSONArray("notificaciones")
            val gson = Gson()
            // For example, entries with tipo "1", "3" and "2" give a list of two items, the type 1
            // entry and then the type 2 entry, in array order. An empty array still yields an
            // empty list that goes to onSuccess.
            for (i in 0 until jsonNotificaciones.length()) {
                val textoNotificacion = jsonNotificaciones.getString(i)
                // The match is made on the entry's compact JSON text, so tipo must be the string
                // "1" with no spaces around the colon. A numeric tipo matches neither branch.
                if (textoNotificacion.contains("\"tipo\":\"1\"")){
                    val notificacion = gson.fromJson(jsonNotificaciones.getJSONObject(i).toString(), Notificaciones.Notificacion::class.java)
                    notificacionArrayList.add(notificacion)
                }else if (textoNotificacion.contains("\"tipo\":\"2\"")){
                    // Type 2 entries carry only their "texto" field, read as JSON ("" when absent)
                    val texto = jsonNotificaciones.getJSONObject(i).optString("texto")
                    val notificacion = Notificaciones.Notificacion(texto)
                    notificacionArrayList.add(notificacion)
                }
            }
            val notificaciones = Notificaciones(notificacionArrayList)
            callback.onSuccess(notificaciones)
        }, Response.ErrorListener { error ->
            callback.onError()
        }) {}

        VolleyUtils.getInstance(context).addToRequestQueue(notificacionesRequest)
    }

    override fun isNetworkAvailable(): Boolean {
        return VolleyUtils.isNetworkAvailable(context)
    }
}
