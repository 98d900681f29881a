package mx.talrilix.app.Database.POJO

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * The OAuth tokens WizzWebService.login receives; a single row, since every insert keeps id 0
 * and replaces it.
 */
@Entity
class Token {
    @PrimaryKey
    @JvmField
    var id: Int = 0

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null
}
