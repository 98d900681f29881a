/*
 * Declares the Room database with four entities at schema version 4 and hands out one shared
 * instance through getInstance.
 */
package mx.talrilix.app.Database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import mx.talrilix.app.Database.DAO.ModemInfoDao
import mx.talrilix.app.Database.DAO.TokenDao
import mx.talrilix.app.Database.DAO.UserInfoDao
import mx.talrilix.app.Database.POJO.ModemInfo
import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.POJO.UserInfo
import mx.talrilix.app.Database.POJO.WirelessInfo

@Database(entities = [UserInfo::class, ModemInfo::class, WirelessInfo::class, Token::class], version = 4)
abstract class WizzRoomDB : RoomDatabase() {
    abstract fun userInfoDao(): UserInfoDao
    abstract fun tokenDao(): TokenDao
    abstract fun modemInfoDao(): ModemInfoDao

    companion object {

        private var instance: WizzRoomDB? = null

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
        /**
         * The first call builds wizzDB.db from the application context, so no Activity is kept
         * alive. With fallbackToDestructiveMigration, Room drops and recreates the tables and
         * loses the stored rows when no migration path to version 4 is registered. Later calls
         * return the cached instance.
         */
        fun getInstance(context: Context): WizzRoomDB? {
            if (instance == null) {
                synchronized(WizzRoomDB::class) {
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        WizzRoomDB::class.java, "wizzDB.db"
                    ).fallbackToDestructiveMigration().build()
                }
            }
            return instance
        }

    }
}
