/*
 * Declares contracts for loading the home data: the interactor takes an InicioCallback and answers
 * with one Inicio or onError, and the view can start the request itself.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Inicio

interface InicioInterface {

    interface View {
        fun callInicioService()

        fun onInternetError()

    }

    interface Interactor {
        fun inicioService(callback: InicioCallback)

        fun isNetworkAvailable(): Boolean
    }

    interface Presenter {
        fun inicioService(callback: InicioCallback)
    }

    interface InicioCallback {
        fun onSuccess(inicio: Inicio)

        fun onError()
    }

}
