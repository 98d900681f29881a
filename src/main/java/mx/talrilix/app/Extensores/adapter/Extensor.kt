/*
 * Holds the fields AdapterExtensor binds for one row, each with a default value.
 */
package mx.talrilix.app.Extensores.adapter

public class Extensor {

    var idEquipo : String = ""
    var precio : String = ""
    var nombreExtensor : String = ""
    var meses : Int = 1
    var isSelected : Boolean = false
    var image = -1
    var imageUrl : String = ""
}
