/*
 * Room entity holding nullable user flags, where an id of 0 lets Room assign one on insert.
 */
package mx.talrilix.app.Database.POJO

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class UserInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var isMobile : Boolean? = false
    var hasTvInventory : Boolean? = false
    var showPreventaTvSeccion : Boolean? = false
}
