/*
 * Gson model with one qrWifi string, empty unless the JSON supplies it.
 */
package mx.talrilix.model.qrWifi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QRWifi {
    @Expose
    @SerializedName("qrWifi")
    var qrWifi: String = ""
}
