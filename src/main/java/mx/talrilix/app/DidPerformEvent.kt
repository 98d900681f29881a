/*
 * Callback reporting a click with its view, code, position and payload.
 */
package mx.talrilix.app

import android.view.View

interface DidPerformEvent {
    fun didPerformClick(view: View?, code: Int, position: Int, anyObject: Any)
}
