/*
 * Room entity for one wireless network, holding its name, password, peer count and status.
 * idModemInfo is a Long, the same type as the row id that insertModemInfo returns.
 */
package mx.talrilix.app.Database.POJO

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class WirelessInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var idModemInfo : Long? = -1
    var kindWireless : String? = ""
    var wifiName : String? = ""
    var wifiPass : String? = ""
    var wifiPeers : Int? = 0
    var wirelessStatus : String? = ""

    /**
     * These functions carry JvmNames because their plain names would clash with the properties'
     * generated accessors.
     */
    @JvmName("wifiNameValue") fun getWifiName() = wifiName
    @JvmName("wifiPassValue") fun getWifiPass() = wifiPass
    @JvmName("wirelessStatusValue") fun getWirelessStatus() = wirelessStatus
    @JvmName("assignWifiName") fun setWifiName(valor: String?) { wifiName = valor }
    @JvmName("assignWifiPass") fun setWifiPass(valor: String?) { wifiPass = valor }
    @JvmName("assignWifiPeers") fun setWifiPeers(valor: Int?) { wifiPeers = valor }

}
