package mx.talrilix.app.Dialogs

/**
 * One option of a picker spinner: an icon (0 for none), the value handed back when it is chosen,
 * and the text shown.
 */
class PickerModel(val image: Int, val value: String?, val text: String?)
