/*
 * Delivery choice: a home-delivery flag, a phone number and an optional Cercotec.
 */
package mx.talrilix.app.preventaTv.model

class TvOrderDelivery {

    var isDomicilio: Boolean = false

    var telefono: String? = null

    var cercoTec: Cercotec? = null

}
