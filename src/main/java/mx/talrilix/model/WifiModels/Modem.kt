package mx.talrilix.model.WifiModels

/**
 * The account's modem: its MAC address and model. Both may be null.
 */
class Modem {
    var mac: String? = ""
    var model: String? = ""
}
