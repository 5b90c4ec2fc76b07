/*
 * Declares contracts for a parameterless request returning Listas; the presenter and interactor
 * share the callback-based signature, and the view exposes only an internet-error hook.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Listas

interface ListasInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun listasService(callback: ListasCallback)

        fun isNetworkAvailable(): Boolean
    }

    interface Presenter {
        fun listasService(callback: ListasCallback)
    }

    interface ListasCallback {
        fun onSuccess(listas: Listas)

        fun onError()
    }

}
