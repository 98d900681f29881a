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

}
