/*
 * Checks the network through a NotificacionesInteractor before passing the notifications request
 * and its callback on; when offline, only the view's internet error is raised.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.NotificacionesInteractor
import norsatra.com.norsatra.interfaces.NotificacionesInterface

class NotificacionesPresenter(context: Context, view: NotificacionesInterface.View) : NotificacionesInterface.Presenter {

    var context: Context = context
    var view: NotificacionesInterface.View = view
    var interactor: NotificacionesInterface.Interactor ?= NotificacionesInteractor(this.context,this)

    override fun notificacionesService(callback: NotificacionesInterface.NotificacionesCallback) {
        // The !! requires interactor to still be non-null; on the offline path the callback is not
        // used at all.
        if (interactor!!.isNetworkAvailable()) {
            interactor!!.notificacionesService(callback)
        } else {
            view.onInternetError()
        }
    }
}
