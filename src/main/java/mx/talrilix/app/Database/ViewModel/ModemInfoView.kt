/*
 * Connects the Room database to the UI for one modem record and its Wi-Fi networks. Writes run on
 * a new single-thread executor for each call, and reads come back as LiveData. Saving sets the
 * modem's id to 1 and replaces every stored network with the given list, each linked to the id the
 * insert returns. The modemInfo property joins the modem LiveData and the network LiveData into
 * one stream that carries the networks inside the modem object.
 */
package mx.talrilix.app.Database.ViewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import mx.talrilix.app.Database.DAO.ModemInfoDao
import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Database.POJO.WirelessInfo
import mx.talrilix.app.Database.WizzRoomDB
import mx.talrilix.model.WifiModels.Wireless
import java.util.concurrent.Executors

class ModemInfoView(application: Application) : AndroidViewModel(application) {
    var wizzRoomDB: WizzRoomDB? = null
    var modemInfoDao: ModemInfoDao? = null

    init {
        wizzRoomDB = WizzRoomDB.getInstance(application.applicationContext)
        modemInfoDao = wizzRoomDB?.modemInfoDao()
    }

    fun insertModemInfo(modemInfo: ModemInfo, redes: ArrayList<Wireless?>?) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // With the id fixed at 1, every save targets the same modem row. The DAO's insert
            // decides what happens when that row already exists.
            modemInfo.id = 1
            // The value returned here becomes idModemInfo on each new network row.
            val idModemINfo = modemInfoDao?.insertModemInfo(modemInfo)

            // Replace the stored networks with the given ones
            val wirelessInfoLs = modemInfoDao?.getWirelessInfoNoLive()
            if (wirelessInfoLs != null) {
                for (wirelessInfo in wirelessInfoLs) {
                    modemInfoDao?.deleteWirelessInfo(wirelessInfo)
                }
            }

            if (redes != null) {
                for (wireless in redes) {
                    // Null entries in redes are skipped. Each remaining network is copied field by
                    // field into a new WirelessInfo row.
                    if (wireless != null) {
                        val newWireless = WirelessInfo()
                        newWireless.idModemInfo = idModemINfo
                        newWireless.setWifiName(wireless.wifiName)
                        newWireless.setWifiPass(wireless.wifiPass)
                        newWireless.setWifiPeers(wireless.wifiPeers)
                        modemInfoDao?.insertWifiInfo(newWireless)
                    }

                }
            }

        }
    }

    val modemInfo: MediatorLiveData<ModemInfo?>
        get() {
            // Each read of this property builds a new mediator, so an observer must keep the
            // object it was given.
            val result = MediatorLiveData<ModemInfo?>()
            val modemInfoEntities = modemInfoDao?.getModemInfo()
            var redesDelModem: LiveData<List<WirelessInfo>?>? = null
            result.addSource(modemInfoEntities!!) {
                // Attach the stored networks to each emitted modem info; the previous modem's source is dropped, or
                // it would post that stale modem (null on a first log-in) whenever the networks change.
                redesDelModem?.let { anteriores -> result.removeSource(anteriores) }
                val wirelessInfoLs = modemInfoDao?.getWirelessInfo()
                redesDelModem = wirelessInfoLs
                // Every network emission resets the list before filling it, so rows are not
                // duplicated. For example, an emission of 3 rows after an emission of 2 leaves 3
                // in the list.
                result.addSource(wirelessInfoLs!!) { redes ->
                    it?.wireless = ArrayList()
                    try{
                        if (redes != null) {
                            for (wireless in redes) {
                                if (wireless != null && it!!.wireless != null) {
                                    it.wireless?.add(wireless)
                                }
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    // postValue works from any thread. Quick successive posts may merge, so
                    // observers see only the last one.
                    result.postValue(it)
                }
            }
            return result
        }

    /**
     * Gives Java callers a distinct method name. Like the property, it returns a newly built
     * mediator on every call.
     */
    @JvmName("modemInfoLiveData") fun getModemInfo() = modemInfo

    fun upDateWirelessInfo(wirelessInfo: WirelessInfo) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { modemInfoDao?.updateWirelessInfo(wirelessInfo) }
    }

    fun deleteAllTables() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // Network rows are deleted one by one before clearAllTables empties every table in the
            // database.
            val wirelessInfoLs = modemInfoDao?.getWirelessInfoNoLive()
            if (wirelessInfoLs != null) {
                for (w in wirelessInfoLs) {
                    modemInfoDao?.deleteWirelessInfo(w)
                }
            }

            wizzRoomDB?.clearAllTables()
        }


    }
}
