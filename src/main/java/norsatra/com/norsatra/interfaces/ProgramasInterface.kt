/*
 * Declares contracts for fetching programs: the presenter and interactor share one signature whose
 * callback receives a Programas object or onError.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Programas

interface ProgramasInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun programasService(callback: ProgramasCallback)
    }

    interface Presenter {
        fun programasService(callback: ProgramasCallback)
    }

    interface ProgramasCallback {
        fun onSuccess(programas: Programas)

        fun onError()
    }

}
