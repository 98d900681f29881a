package mx.talrilix.model

/**
 * A label (clave) with its value (valor), and whether the row is the selected one.
 */
class ClaveValor {
    var clave: String? = null
    var valor: String? = null
    var selected: Boolean = false

    val isSelected: Boolean
        get() = selected
}
