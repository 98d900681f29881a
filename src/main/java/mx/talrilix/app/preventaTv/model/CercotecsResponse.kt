/*
 * Wraps a nullable list of Cercotec records, null until something assigns it.
 */
package mx.talrilix.app.preventaTv.model

import java.util.ArrayList

class CercotecsResponse {

    var cercotecs: ArrayList<Cercotec>? = null


}
