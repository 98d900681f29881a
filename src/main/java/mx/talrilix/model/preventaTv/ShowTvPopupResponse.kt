/*
 * Gson model of four strings, one for each pairing of with or without presale and cash or credit
 * card, plus a hasInventory flag; any field stays null when its key is missing.
 */
package mx.talrilix.model.preventaTv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShowTvPopupResponse {
    @Expose
    @SerializedName("liqWithoutPresaleCash")
    var liqWithoutPresaleCash :String? = null
    @Expose
    @SerializedName("liqWithoutPresaleCreditCard")
    var liqWithoutPresaleCreditCard : String? = null
    @Expose
    @SerializedName("liqWithPresaleCash")
    var liqWithPresaleCash :String? = null
    @Expose
    @SerializedName("liqWithPresaleCreditCard")
    var liqWithPresaleCreditCard :String? = null
    @Expose
    @SerializedName("hasInventory")
    var hasInventory :Boolean? = null
}
