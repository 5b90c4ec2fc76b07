/*
 * Wraps a mutable list of Lista entries, each an id, label and imagen.
 */
package norsatra.com.norsatra.models

import java.util.ArrayList

data class Listas( var listas : ArrayList<Lista> ) {

    /**
     * Lista is not a data class, so equality of Listas compares Lista instances by reference.
     */
    class Lista(
            var id: String,
            var label: String,
            var imagen: String

    )
}
