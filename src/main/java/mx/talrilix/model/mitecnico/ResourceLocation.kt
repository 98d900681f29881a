/*
 * Gson model with one URL string, urlTacking, which keeps "--" when the JSON omits it.
 */
package mx.talrilix.model.mitecnico

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResourceLocation {
    @Expose
    @SerializedName("urlTacking")
    var urlTacking: String? = "--"

}
