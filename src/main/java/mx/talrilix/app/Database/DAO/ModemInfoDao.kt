/*
 * Room data access for modem records and their wireless networks. Inserts use REPLACE and return
 * the new row id. Reads come either as LiveData, which emits again when the table changes, or as a
 * plain list read on the calling thread.
 */
package mx.talrilix.app.Database.DAO

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Database.POJO.WirelessInfo

@Dao
interface ModemInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertModemInfo(modemInfo: ModemInfo): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWifiInfo(wifiInfo: WirelessInfo): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateWirelessInfo(usuario: WirelessInfo)

    @Query("SELECT * FROM 'WirelessInfo'")
    fun getWirelessInfo(): LiveData<List<WirelessInfo>?>

    @Query("SELECT * FROM 'ModemInfo' LIMIT 1")
    fun getModemInfo(): LiveData<ModemInfo?>

    @Query("SELECT * FROM 'ModemInfo'")
    fun getModemInfoArray(): LiveData<List<ModemInfo>?>

    @Delete()
    fun deleteWirelessInfo(vararg detalleVenta: WirelessInfo)

    /**
     * This is a blocking read, and Room rejects it on the main thread unless main-thread queries
     * were allowed.
     */
    @Query("SELECT * FROM 'WirelessInfo'")
    fun getWirelessInfoNoLive(): List<WirelessInfo>?


}
