/*
 * Serializable payment row whose string fields all default to empty rather than null, with an
 * integer isHeader flag that defaults to 0.
 */
package mx.talrilix.app.preventaTv.model

import java.io.Serializable

class PaymentPreventaTvItem : Serializable {

    var isHeader: Int = 0

    var paymentNumber: String? = ""

    var status: String? = ""

    var paymentMethod: String? = ""

    var cvPaymentReason: String? = ""

    var ttPreventaCheck: String? = ""

    var ttRelatedNumber: String? = ""

    var referenceNumber: String? = ""

    var paymentDate: String? = ""


    var idPreventa: String? = ""

}
