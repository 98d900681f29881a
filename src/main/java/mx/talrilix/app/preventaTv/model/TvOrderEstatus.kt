/*
 * Order status record: shipping status fields, a location with text coordinates and schedules, and
 * a delivery date, all nullable strings.
 */
package mx.talrilix.app.preventaTv.model

class TvOrderEstatus {

    var estatus: String? = null
    var estatusOrden: String? = null
    var guia: String? = null
    var transportista: String? = null
    var almacen: String? = null
    var direccion: String? = null
    var horariosLV: String? = null
    var horariosSat: String? = null
    var latitud: String? = null
    var longitud: String? = null

    var fechaEntrega: String? = null
}
