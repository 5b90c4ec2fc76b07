/*
 * Declares contracts for requesting a program's front page by id. The result arrives as a
 * PortadaPrograma through onSuccess, and failures arrive through onError.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.PortadaPrograma

interface SubprogramasInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun subProgramasService(id: String, callback: SubprogramasCallback)
    }

    interface Presenter {
        fun subProgramasService(id: String, callback: SubprogramasCallback)
    }

    interface SubprogramasCallback {
        fun onSuccess(portadaPrograma: PortadaPrograma)

        fun onError()
    }

}
