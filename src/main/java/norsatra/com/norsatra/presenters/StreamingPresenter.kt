/*
 * Sends the hora request to a StreamingInteractor when the network is available, and otherwise
 * calls the view's onInternetError without touching the callback.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.StreamingInteractor
import norsatra.com.norsatra.interfaces.StreamingInterface

class StreamingPresenter(context: Context, view: StreamingInterface.View) : StreamingInterface.Presenter {

    var context: Context = context
    var view: StreamingInterface.View = view
    /**
     * Each presenter instance builds its own interactor, so this one and PlayerVivoPresenter do
     * not share one.
     */
    var interactor: StreamingInterface.Interactor ?= StreamingInteractor(this.context,this)

    override fun horaService(callback: StreamingInterface.HoraCallback) {
        if (interactor!!.isNetworkAvailable()) {
            interactor!!.horaService(callback)
        } else {
            view.onInternetError()
        }
    }
}
