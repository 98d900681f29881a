/*
 * Carries a single urlWebPayPlus string, which stays empty until set.
 */
package mx.talrilix.model

class MitURLResponse {
    var urlWebPayPlus: String = ""

}
