/*
 * Holds a nullable approval flag, so null means no value was set.
 */
package mx.talrilix.app.preventaTv.model

class StatusPaymentResponse {

    var approved: Boolean? = null

}
