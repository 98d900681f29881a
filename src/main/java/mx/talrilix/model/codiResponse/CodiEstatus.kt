/*
 * Holds a status and a message string pair, both empty by default.
 */
package mx.talrilix.model.codiResponse

class CodiEstatus {

    var status : String =  ""
    var message: String = ""

}
