/*
 * Checks formatearFecha on every month of a dd/MM/yyyy date and on month 13.
 */
package norsatra.com.norsatra

import norsatra.com.norsatra.utils.FormatoHandler
import org.junit.Assert.assertEquals
import org.junit.Test

class FormatoHandlerTest {

    @Test
    fun formatearFechaNamesEachMonthAndLeavesAnUnknownOneBlank() {
        val meses = listOf("ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "set", "oct", "nov", "dic")
        meses.forEachIndexed { i, mes -> assertEquals("05 $mes 2019", FormatoHandler.formatearFecha("05/%02d/2019".format(i + 1))) }
        // An unknown month gives an empty name, leaving two spaces between day and year.
        assertEquals("05  2019", FormatoHandler.formatearFecha("05/13/2019"))
    }
}
