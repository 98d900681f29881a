/*
 * Callback through which dialogs report a button press as a numeric code plus an optional
 * response.
 */
package mx.talrilix.app.Dialogs

interface DidClickCustomDialog {
    fun didSelectDialogButton(code: Int, response: Any?)
}
