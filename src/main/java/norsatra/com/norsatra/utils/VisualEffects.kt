package norsatra.com.norsatra.utils

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

/**
 * Efectos visuales de la barra de navegacion inferior
 */
class VisualEffects {

    /**
     * Every tab keeps its label and no tab shifts when it is selected.
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
