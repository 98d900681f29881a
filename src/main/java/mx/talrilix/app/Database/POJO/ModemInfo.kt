package mx.talrilix.app.Database.POJO

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class ModemInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var wifiStatus : Boolean = false
    var model : String = ""
    var mac : String = ""
    var wireless : ArrayList<WirelessInfo> = arrayListOf()
    var dualBand : Boolean? = false
    /**
     * This takes dualBand's value at construction, which is false, and does not follow later
     * changes to dualBand.
     */
    var bandSteeringEnabled : Boolean? = dualBand

    /**
     * The JvmName avoids a clash with the property's generated getter.
     */
    @JvmName("wirelessList") fun getWireless() = wireless


}
