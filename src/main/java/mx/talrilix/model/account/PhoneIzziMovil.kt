package mx.talrilix.model.account

/**
 * One entry of the phones array of the ISIZZIMOVIL answer; the app reads none of its fields.
 */
class PhoneIzziMovil
