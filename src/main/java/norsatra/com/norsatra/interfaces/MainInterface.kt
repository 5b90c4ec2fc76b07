/*
 * Declares contracts for two independent requests, schedule (Programacion) and banner
 * (Publicidad), each with its own success and error callback pair.
 */
package norsatra.com.norsatra.interfaces

import norsatra.com.norsatra.models.Programacion
import norsatra.com.norsatra.models.Publicidad

interface MainInterface {

    interface View {
        fun onInternetError()
        /**
         * The view versions take no arguments, unlike the presenter and interactor versions, which
         * each need a callback to deliver the result.
         */
        fun programacionService()
        fun bannerService()
    }

    interface Interactor {
        fun isNetworkAvailable(): Boolean

        fun programacionService(callback: ProgramacionCallback)
        /* Banner */
        fun bannerService(callback: BannerCallback)


    }

    interface Presenter {
        fun programacionService(callback: ProgramacionCallback)
        /* Banner */
        fun bannerService(callback: BannerCallback)


    }

    interface ProgramacionCallback {
        fun onSuccess(programacion: Programacion)

        fun onError()
    }
    /* Banner */
    interface BannerCallback{
        fun onSuccess(publicidad: Publicidad)

        fun onError()
    }

}
