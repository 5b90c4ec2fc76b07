/*
 * Whenever Firebase issues a new instance token, the token is saved under "token" in the private
 * "Preferencias" preferences and then passed to FirebaseInteractor.tokenService. The outcome of
 * that call is recorded in the "tokenEnviado" flag: true on success and false on error.
 */
package norsatra.com.norsatra.services

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import norsatra.com.norsatra.interactors.FirebaseInteractor
import norsatra.com.norsatra.interfaces.FirebaseInterface

/**
 * Clase para la gestión de instance id de Firebase
 */
class FirebaseInstance : FirebaseInstanceIdService(){

    override fun onTokenRefresh() {
        // The !! makes a null token throw here, so nothing is saved or sent in that case.
        var refreshedToken: String = FirebaseInstanceId.getInstance().getToken()!!
        Log.v("Test", "Token actualizado: "+ refreshedToken)
        val preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
        var editor : SharedPreferences.Editor = preferencias.edit()
        editor.putString("token", refreshedToken)
        // The token is stored before it is sent, so it is kept even when the send fails.
        editor.apply()


        var firebaseInteractor = FirebaseInteractor(applicationContext)
        firebaseInteractor.tokenService(refreshedToken, object: FirebaseInterface.TokenCallback {
            override fun onSuccess() {
                // Both callbacks reuse the preferences captured above, so the latest result
                // overwrites "tokenEnviado".
                var editorService : SharedPreferences.Editor = preferencias.edit()
                editorService.putBoolean("tokenEnviado", true)
                editorService.apply()
            }

            override fun onError() {
                var editorService : SharedPreferences.Editor = preferencias.edit()
                editorService.putBoolean("tokenEnviado", false)
                editorService.apply()
            }

        })

    }

}
