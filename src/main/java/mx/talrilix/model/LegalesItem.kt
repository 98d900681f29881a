/*
 * Pairs a description and a legal URL with a selection flag that starts false.
 */
package mx.talrilix.model

class LegalesItem {
    var descripcion :  String? = null
    var url_legal : String? = null
    var isSelected : Boolean = false

}
