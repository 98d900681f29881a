/*
 * Carries only a request identifier, which stays empty until set.
 */
package mx.talrilix.model.codiResponse

class CodiPushResponse {

    var idRequest : String = ""

}
