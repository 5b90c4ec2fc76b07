/*
 * Sends the lists request to the interactor if it reports a network; otherwise notifies the view
 * of an internet error.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.ListasInteractor
import norsatra.com.norsatra.interfaces.ListasInterface

class ListasPresenter(var context: Context, var view: ListasInterface.View): ListasInterface.Presenter {

    var interactor: ListasInterface.Interactor? = ListasInteractor(context, this)


    override fun listasService(callback: ListasInterface.ListasCallback) {
        if (interactor!!.isNetworkAvailable()){
            interactor!!.listasService(callback)
        }
        else{
            // No callback call happens offline; only the view reacts.
            view.onInternetError()
        }
    }


}
