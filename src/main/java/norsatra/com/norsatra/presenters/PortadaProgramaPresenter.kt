/*
 * Fetches subprograms for one id through a PortadaProgramaInteractor, guarded by a network check
 * that otherwise sends an internet error to the view.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.PortadaProgramaInteractor
import norsatra.com.norsatra.interfaces.SubprogramasInterface

class PortadaProgramaPresenter(context: Context, view: SubprogramasInterface.View) : SubprogramasInterface.Presenter {

    var context: Context = context
    var view: SubprogramasInterface.View = view
    var interactor: SubprogramasInterface.Interactor ?= PortadaProgramaInteractor(this.context,this)

    override fun subProgramasService(id: String, callback: SubprogramasInterface.SubprogramasCallback) {
        if (interactor!!.isNetworkAvailable()) {
            // The id goes to the interactor unchanged, with no checks in this presenter.
            interactor!!.subProgramasService(id, callback)
        } else {
            view.onInternetError()
        }
    }
}
