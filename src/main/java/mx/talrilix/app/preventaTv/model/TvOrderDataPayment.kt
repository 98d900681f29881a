/*
 * Builds a payment record by reading three strings from a JSON object and passing each through
 * AES.decrypt while the object is constructed.
 */
package mx.talrilix.app.preventaTv.model

import mx.talrilix.util.AES

import org.json.JSONObject

class TvOrderDataPayment(jsonObject: JSONObject) {

    var urlWebPayPlus: String? = null
    var reference: String? = null
    var message: String? = null

    init {
        try {
            // The steps run in order, so a failure on reference keeps urlWebPayPlus set while
            // reference and message stay null.
            urlWebPayPlus = AES.decrypt(jsonObject.getString("urlWebPayPlus"))
            reference = AES.decrypt(jsonObject.getString("reference"))
            message = AES.decrypt(jsonObject.getString("message"))
        } catch (e: Exception) {
            // missing or undecryptable values leave the remaining fields null
        }
    }
}
