/*
 * Declares the view, interactor and presenter contracts for an article request by id; its callback
 * reports only success or failure and carries no data.
 */
package norsatra.com.norsatra.interfaces

interface ArticulosInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun articuloService(id: String, callback: ArticulosCallback)
    }

    interface Presenter {
        fun articuloService(id: String, callback: ArticulosCallback)
    }

    interface ArticulosCallback {
        fun onSuccess()

        fun onError()
    }

}
