/*
 * Forwards paged text searches, unchanged, to the interactor when it reports a network; offline,
 * the view gets an internet error.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.BusquedaInteractor
import norsatra.com.norsatra.interfaces.BusquedaInterface

class BusquedaPresenter(var context: Context, var view: BusquedaInterface.View): BusquedaInterface.Presenter {

    var interactor: BusquedaInterface.Interactor? = BusquedaInteractor(context, this)


    override fun searchService(pagina: Int, texto: String, callback: BusquedaInterface.SearchCallback) {
        if (interactor!!.isNetworkAvailable()){
            interactor!!.searchService(pagina, texto, callback)
        }
        else{
            // Offline, the search callback is left uncalled and only the view reacts.
            view.onInternetError()
        }
    }


}
