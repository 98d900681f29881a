package mx.talrilix.model

import java.util.ArrayList

/**
 * tokens stays null when the response has no list, so check it before iterating.
 */
class CardsResponse {
    var tokens: ArrayList<Tarjeta>? = null
    var domiciliacionPaypal: Boolean = false
}
