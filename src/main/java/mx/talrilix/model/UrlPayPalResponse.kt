/*
 * Wraps a single result string that defaults to empty.
 */
package mx.talrilix.model

class UrlPayPalResponse {
    var result :  String = ""
}
