/*
 * Stores a token row with REPLACE and reads at most one row back, either as LiveData that emits
 * null while the table is empty or as a blocking list.
 */
package mx.talrilix.app.Database.DAO

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import mx.talrilix.app.Database.POJO.Token

@Dao
interface TokenDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstance(model: Token)

    @Query("SELECT * FROM 'Token' LIMIT 1")
    fun getToken(): LiveData<Token?>

    @Query("SELECT * FROM 'Token' LIMIT 1")
    fun getTokenNoLive(): List<Token?>


}
