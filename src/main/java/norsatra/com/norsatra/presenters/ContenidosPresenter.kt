/*
 * Forwards content requests, with their listas flag, page and id, to the interactor when it
 * reports a network; offline, the view gets an internet error.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.ContenidosInteractor
import norsatra.com.norsatra.interfaces.ContenidosInterface

class ContenidosPresenter(var context: Context, var view: ContenidosInterface.View): ContenidosInterface.Presenter {

    var interactor: ContenidosInterface.Interactor? = ContenidosInteractor(context, this)


    override fun contenidosService(listas: Boolean, page: Int, id: String, callback: ContenidosInterface.ContenidosCallback) {
        if (interactor!!.isNetworkAvailable()){
            interactor!!.contenidosService(listas, page, id, callback)
        }
        else{
            // The callback is not called on this branch.
            view.onInternetError()
        }
    }


}
