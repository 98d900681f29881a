/*
 * Holds an equipment id, model name, cost, image URL and msi, all as nullable strings.
 */
package mx.talrilix.model.extensores

class ExtensorResponse {
    var idEquipo:String?  = ""
    var modelName:String?  = ""
    var cost:String?  = ""
    var urlImage:String?  = ""
    var msi:String?  = ""
}
