/*
 * Sends the home request to the interactor if it reports a network; otherwise notifies the view.
 */
package norsatra.com.norsatra.presenters

import android.content.Context

import norsatra.com.norsatra.interactors.InicioInteractor
import norsatra.com.norsatra.interfaces.InicioInterface

class InicioPresenter(var context: Context, var view: InicioInterface.View): InicioInterface.Presenter {

    /**
     * Private and non-null, so it cannot be replaced from outside and needs no !!.
     */
    private var interactor: InicioInterface.Interactor = InicioInteractor(context, this)


    override fun inicioService(callback: InicioInterface.InicioCallback) {
        if (interactor.isNetworkAvailable()){
            interactor.inicioService(callback)
        }
        else{
            view.onInternetError()
        }
    }


}
