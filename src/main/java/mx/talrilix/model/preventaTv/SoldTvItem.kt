/*
 * Gson model of a date and a sales order id, plus an unmapped isHeader flag.
 */
package mx.talrilix.model.preventaTv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SoldTvItem {
    @Expose
    @SerializedName("date")
    val date: String? = ""
    @Expose
    @SerializedName("salesOrderId")
    val salesOrderId: String? = ""

    var isHeader: Int = 0
}
