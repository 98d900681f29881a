/*
 * Holds the saved card tokens, null until set, and the domiciliacionPaypal flag, which defaults to
 * false.
 */
package mx.talrilix.model

import com.google.gson.annotations.Expose

import java.util.ArrayList

class CardsResponse {
    @Expose
    var tokens: ArrayList<Tarjeta>? = null
    @Expose
    var domiciliacionPaypal: Boolean = false
}
