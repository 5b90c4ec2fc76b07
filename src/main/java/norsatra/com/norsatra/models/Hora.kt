/*
 * Wraps one mutable time string, reached as now.hora.
 */
package norsatra.com.norsatra.models

data class Hora(

        var now: Now
) {
    /**
     * This is a plain class, so the equals generated for Hora compares now by reference.
     */
    class Now(
            var hora: String
    )
}
