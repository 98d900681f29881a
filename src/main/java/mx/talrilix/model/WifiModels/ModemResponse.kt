/*
 * Groups the wireless interfaces and modem details, both null until set, with three status flags
 * that default to false.
 */
package mx.talrilix.model.WifiModels

import java.util.ArrayList

class ModemResponse {
    var wireless : ArrayList <Wireless> ? = null
    var modem : Modem? = null
    var wifiStatus: Boolean = false
    var displayWifiInfo: Boolean = false
    var offLine: Boolean = false
}
