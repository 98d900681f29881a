/*
 * Describes one list row: a title, two category-value pairs, action and type codes, and an untyped
 * extra object.
 */
package mx.talrilix.model.RecyclerModel

class UserInfoAction {
    var titulo : String? = ""
    var tituloValue : String? = ""
    var categoria : String? = ""
    var valor : String? = ""
    var categoria2 : String? = ""
    var valor2 : String? = ""
    var action : Int = -1
    /**
     * Starts at -1, which is outside the 0 to 13 range of the constants below.
     */
    var type : Int = -1
    var someObject : Any? = null


    companion object {
        const val PAGOS = 0
        const val WIFI_TYPE = 1
        const val EQUIPOS_TYPE = 2
        const val PAQUETE_TYPE = 3
        const val HEADER_TYPE = 4
        const val TELEFONO_TYPE = 5
        const val IZZI_MOVIL = 6
        const val WIFI_TYPE_DUAL = 7
        const val PREVENTA_TV = 8
        const val NETFLIX = 9
        const val TRAMITES = 10
        const val DISNEY = 11
        /**
         * Shares the value 0 with PAGOS, so a check against either name matches the same rows.
         */
        const val PAGOS_TYPE = 0
        const val EDYE = 12
        const val VIX = 13
    }
}
