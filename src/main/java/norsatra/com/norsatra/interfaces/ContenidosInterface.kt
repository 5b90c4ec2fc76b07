/*
 * Declares contracts for a paged content request by id that returns Podcasts through a callback;
 * the presenter and interactor share one signature.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Podcasts

interface ContenidosInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        /**
         * Because listas defaults to false ahead of required parameters, a caller who omits it
         * must name the rest; overriding implementations inherit this default.
         */
        fun contenidosService(listas: Boolean = false, page: Int, id: String, callback: ContenidosCallback)
    }

    interface Presenter {
        fun contenidosService(listas: Boolean = false, page: Int, id: String, callback: ContenidosCallback)
    }

    interface ContenidosCallback {
        fun onSuccess(podcasts: Podcasts)

        fun onError()
    }

}
