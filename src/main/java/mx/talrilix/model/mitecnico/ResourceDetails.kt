/*
 * Gson model of two strings, coche and placas, each null when the JSON omits it.
 */
package mx.talrilix.model.mitecnico

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResourceDetails {
    @Expose
    @SerializedName("coche")
    var coche: String? = null

    @Expose
    @SerializedName("placas")
    var placas: String? = null
}
