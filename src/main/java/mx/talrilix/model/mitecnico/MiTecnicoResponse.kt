/*
 * Gson model holding a resource location and resource details; each stays null when its JSON key
 * is absent.
 */
package mx.talrilix.model.mitecnico

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MiTecnicoResponse {
    @Expose
    @SerializedName("resourceLocation")
    var resourceLocation: ResourceLocation? = null

    @Expose
    @SerializedName("resourceDetails")
    var resourceDetails: ResourceDetails? =null


}
