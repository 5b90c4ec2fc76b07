/*
 * Requests the program list through a ProgramasInteractor when the network is up; when offline,
 * the view's onInternetError is called and the callback is never handed on.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.ProgramasInteractor
import norsatra.com.norsatra.interfaces.ProgramasInterface

class ProgramasPresenter(context: Context, view: ProgramasInterface.View) : ProgramasInterface.Presenter {

    var context: Context = context
    var view: ProgramasInterface.View = view
    var interactor: ProgramasInterface.Interactor ?= ProgramasInteractor(this.context,this)

    override fun programasService(callback: ProgramasInterface.ProgramasCallback) {
        // Network availability is checked again on every call rather than stored.
        if (interactor!!.isNetworkAvailable()) {
            interactor!!.programasService(callback)
        } else {
            view.onInternetError()
        }
    }
}
