package mx.talrilix.model.RecyclerModel

/**
 * One settings row: its label (categoria), the value shown (valor), the action string that a tap
 * dispatches on, and whether it shows the edit pencil.
 */
class UsuarioConfigModel {
    var categoria: String? = ""
    var valor: String? = ""
    var action: String? = ""
    var editable: Boolean = false
}
