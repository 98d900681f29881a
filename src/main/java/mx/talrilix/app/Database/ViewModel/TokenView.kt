/*
 * Saves and reads a single token through Room. The save sets id 1 and writes on a background
 * executor. The token property returns the DAO's LiveData.
 */
package mx.talrilix.app.Database.ViewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import mx.talrilix.app.Database.DAO.TokenDao
import mx.talrilix.app.Database.POJO.Token
import mx.talrilix.app.Database.WizzRoomDB
import java.util.concurrent.Executors

class TokenView(application: Application) : AndroidViewModel(application) {
    var wizzRoomDB: WizzRoomDB? = null
    var tokenDao: TokenDao? = null

    init {
        wizzRoomDB = WizzRoomDB.getInstance(application.applicationContext)
        tokenDao = wizzRoomDB?.tokenDao()
    }

    fun insertarToken(token: Token) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // A fixed id of 1 means each new token uses the same key as the previous one.
            token.id = 1
            tokenDao?.insertInstance(token)
        }
    }

    /**
     * Each read asks the DAO again, and the DAO must be present or !! throws.
     */
    val token: LiveData<Token?>
        get() = tokenDao!!.getToken()

    @JvmName("tokenLiveData") fun getToken() = token
}
