/*
 * Declares contracts for a time request whose callback receives a Hora on success; the interactor
 * also offers a network availability check.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Hora

interface StreamingInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun horaService(callback: HoraCallback)
    }

    interface Presenter {
        fun horaService(callback: HoraCallback)
    }

    interface HoraCallback {
        fun onSuccess(hora: Hora)

        fun onError()
    }

}
