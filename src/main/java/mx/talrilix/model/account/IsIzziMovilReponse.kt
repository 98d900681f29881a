/*
 * Holds a validity flag, a status, an account number and an optional phones array.
 */
package mx.talrilix.model.account

class IsIzziMovilReponse {
    var valid : Boolean?  = false
    var status:String?  = ""
    var numeroCuenta:String?  = ""
    var phones:Array<PhoneIzziMovil>?  = null
}
