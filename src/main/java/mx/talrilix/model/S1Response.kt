/*
 * Holds the chat URL, which is marked @Expose for Gson field filtering.
 */
package mx.talrilix.model

import com.google.gson.annotations.Expose

class S1Response {
    @Expose
    var urlChat: String = ""

}
