/*
 * Routes the hora request to a StreamingInteractor when the network is available and otherwise
 * reports an internet error to the view, with the same logic as StreamingPresenter.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.StreamingInteractor
import norsatra.com.norsatra.interfaces.StreamingInterface

class PlayerVivoPresenter(context: Context, view: StreamingInterface.View) : StreamingInterface.Presenter {

    var context: Context = context
    var view: StreamingInterface.View = view
    var interactor: StreamingInterface.Interactor ?= StreamingInteractor(this.context,this)

    override fun horaService(callback: StreamingInterface.HoraCallback) {
        if (interactor!!.isNetworkAvailable()) {
            interactor!!.horaService(callback)
        } else {
            view.onInternetError()
        }
    }
}
