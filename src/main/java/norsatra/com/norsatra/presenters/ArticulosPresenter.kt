/*
 * Forwards article requests to the interactor only when it reports a network; otherwise the view
 * receives an internet error instead.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.ArticulosInteractor
import norsatra.com.norsatra.interfaces.ArticulosInterface

class ArticulosPresenter(var context: Context, var view: ArticulosInterface.View): ArticulosInterface.Presenter {

    var interactor: ArticulosInterface.Interactor? = ArticulosInteractor(context, this)


    override fun articuloService(id: String, callback: ArticulosInterface.ArticulosCallback) {
        if (interactor!!.isNetworkAvailable()){
            interactor!!.articuloService(id, callback)
        }
        else{
            // Offline, the callback passed in is not called here, only the view.
            view.onInternetError()
        }
    }


}
