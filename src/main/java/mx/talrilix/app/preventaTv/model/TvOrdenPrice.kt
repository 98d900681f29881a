/*
 * Serializable price holder: four nullable price strings plus inventory and credit flags, both
 * defaulting to false.
 */
package mx.talrilix.app.preventaTv.model

import java.io.Serializable

class TvOrdenPrice : Serializable {

    var liqWithPresaleCash: String? = null

    var liqWithPresaleCreditCard: String? = null

    var liqWithoutPresaleCash: String? = null

    var liqWithoutPresaleCreditCard: String? = null

    var hasInventory: Boolean = false

    var isCredit: Boolean = false

}
