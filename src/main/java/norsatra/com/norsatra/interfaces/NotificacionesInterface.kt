/*
 * Declares contracts for fetching notifications: the presenter and interactor share one
 * parameterless signature that delivers a Notificaciones object to onSuccess or calls onError.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Notificaciones

interface NotificacionesInterface {

    interface View {
        fun onInternetError()

    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun notificacionesService(callback: NotificacionesCallback)
    }

    interface Presenter {
        fun notificacionesService(callback: NotificacionesCallback)
    }

    interface NotificacionesCallback {
        fun onSuccess(notificaciones: Notificaciones)

        fun onError()
    }

}
