/*
 * Declares contracts for a paged text search. The presenter and interactor share one signature,
 * taking a page number and text, and they return Podcasts through onSuccess or signal onError.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Podcasts

interface BusquedaInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun searchService(pagina: Int, texto: String, callback: SearchCallback)
    }

    interface Presenter {
        fun searchService(pagina: Int, texto: String, callback: SearchCallback)
    }

    interface SearchCallback {
        fun onSuccess(podcasts: Podcasts)

        fun onError()
    }

}
