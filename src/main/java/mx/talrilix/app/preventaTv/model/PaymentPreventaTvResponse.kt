/*
 * Holds a list of payment items that starts empty, never null.
 */
package mx.talrilix.app.preventaTv.model

import java.util.ArrayList

class PaymentPreventaTvResponse {

    var presalePayments = ArrayList<PaymentPreventaTvItem>()

}
