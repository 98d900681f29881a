/*
 * Gson model whose two keys differ only in letter case: one carries the sold-item list, the other
 * a Boolean.
 */
package mx.talrilix.model.preventaTv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SoldTvsResponse {
    @Expose
    @SerializedName("tvSoldToaccount")
    val tvSoldToaccount: ArrayList<SoldTvItem>? = ArrayList()

    @Expose
    @SerializedName("tvSoldToAccount")
    val tvSoldToAccount : Boolean? = null
}
