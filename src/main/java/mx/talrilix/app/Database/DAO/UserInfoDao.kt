/*
 * Inserts or updates UserInfo but observes only the row whose id is 1, so the LiveData stays null
 * until such a row exists.
 */
package mx.talrilix.app.Database.DAO

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import mx.talrilix.app.Database.POJO.UserInfo

@Dao
interface UserInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserInfo(userInfo: UserInfo): Long

    @Query("SELECT * FROM 'UserInfo' WHERE id = 1 LIMIT 1")
    fun getUserInfo(): LiveData<UserInfo?>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserInfo(userInfo: UserInfo)

}
