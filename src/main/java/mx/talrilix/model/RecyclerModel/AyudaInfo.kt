/*
 * Holds a color, an action code that defaults to -1, and a description.
 */
package mx.talrilix.model.RecyclerModel

class AyudaInfo {
    var color : Int  = 0
    var action: Int? = -1
    var descripcion : String?  = ""
}
