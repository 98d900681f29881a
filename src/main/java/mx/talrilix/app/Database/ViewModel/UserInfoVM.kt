/*
 * Wraps the user-info DAO. Inserts and updates each run on a new single-thread executor and return
 * before the write finishes. Reads return the DAO's LiveData.
 */
package mx.talrilix.app.Database.ViewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import mx.talrilix.app.Database.DAO.UserInfoDao
import mx.talrilix.app.Database.POJO.UserInfo
import mx.talrilix.app.Database.WizzRoomDB
import java.util.concurrent.Executors

class UserInfoVM(application: Application) : AndroidViewModel(application) {
    var wizzRoomDB: WizzRoomDB? = null
    var userInfoDao: UserInfoDao? = null

    init {
        wizzRoomDB = WizzRoomDB.getInstance(application.applicationContext)
        userInfoDao = wizzRoomDB?.userInfoDao()
    }

    fun insertUserInfo(userInfo: UserInfo) {
        val executor = Executors.newSingleThreadExecutor()
        // No id is set here, unlike in the token and modem views, so the row key comes from the
        // given UserInfo.
        executor.execute { userInfoDao?.insertUserInfo(userInfo) }
    }

    fun getUserInfo(): LiveData<UserInfo?> {
        return userInfoDao!!.getUserInfo()
    }

    /**
     * Gives Java the same LiveData as getUserInfo under a separate name, which avoids a clash with
     * that function's JVM signature.
     */
    @get:JvmName("userInfoLiveData") val userInfo get() = getUserInfo()

    fun updateUserInfo(userInfo: UserInfo) {
        val executor = Executors.newSingleThreadExecutor()
        // The update runs off the main thread, and the caller is not told when it ends.
        executor.execute { userInfoDao?.updateUserInfo(userInfo) }
    }
}
