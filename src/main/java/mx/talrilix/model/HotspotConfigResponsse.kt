/*
 * Holds a list of Wi-Fi network configurations that starts empty, so it is never null by default.
 */
package mx.talrilix.model

import java.util.ArrayList

class HotspotConfigResponsse {
    var configurations:ArrayList<HotsConfigurations> = ArrayList()

    class HotsConfigurations {
        var ssidHidden:Boolean = false
        var trustedServerName:String = ""
        var ssid:String = ""
        var eapRealm:String  = ""
    }
}
