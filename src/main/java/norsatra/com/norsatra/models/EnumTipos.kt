/*
 * Names eight content block kinds; declaration order sets each constant's ordinal.
 */
package norsatra.com.norsatra.models

enum class EnumTipos {
    TOP,
    LOGO_CIENTOCHENTA,
    CIENTOCHENTA,
    FOOTER_CIENTOCHENTA,
    DESTACADAS,
    BOXS,
    PROGRAMA,
    INICIO_FOOTER
}
