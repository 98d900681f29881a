/*
 * Describes one wireless interface: its kind, status, peer count, name and password.
 */
package mx.talrilix.model.WifiModels

class Wireless {
    var kindWireless:String?  = ""
    var wirelessStatus:String?  = ""
    var wifiPeers:Int?  = 0
    var wifiName:String?  = ""
    var wifiPass:String?  = ""
}
