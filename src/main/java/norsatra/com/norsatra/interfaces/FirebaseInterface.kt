/*
 * Declares an interactor that sends a token string and reports plain success or failure, plus a
 * network availability check.
 */
package norsatra.com.norsatra.interfaces

interface FirebaseInterface {

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun tokenService(token : String, callback: TokenCallback)
    }

    interface TokenCallback {
        fun onSuccess()

        fun onError()
    }

}
