/*
 * Sends each request with its callback on to a MainInteractor, but only after that interactor
 * reports that the network is available.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.MainInteractor
import norsatra.com.norsatra.interfaces.MainInterface

class MainPresenter(context: Context, view: MainInterface.View) : MainInterface.Presenter {

    var context: Context = context
    var view: MainInterface.View = view
    /**
     * Placed after context because initializers run in declaration order, so context is already
     * set when the interactor is built.
     */
    var interactor: MainInterface.Interactor ?= MainInteractor(this.context,this)

    override fun programacionService(callback: MainInterface.ProgramacionCallback) {
        if (interactor!!.isNetworkAvailable()) {
            interactor!!.programacionService(callback)
        } else {
            view.onInternetError()
        }
    }

    override fun bannerService(callback: MainInterface.BannerCallback) {
        if (interactor!!.isNetworkAvailable()) {
            // Unlike programacionService, nothing happens when offline: the view is not told and
            // the callback is never passed on.
            interactor!!.bannerService(callback)
        }
    }
}
