/*
 * Mutable holder for one location record: identifiers, address and city, coordinates kept as text,
 * separate weekday, Saturday and Sunday schedules, and a sells field.
 */
package mx.talrilix.app.preventaTv.model

class Cercotec {

    var sapId: String? = null
    var warehouse: String? = null
    var plant: String? = null
    var description: String? = null
    var address: String? = null
    var city: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var schedule_Mon_Fri: String? = null
    var schedule_Sat: String? = null
    var schedule_Sun: String? = null
    var sells: String? = null
}
