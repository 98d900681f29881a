/*
 * Holds a nullable list of hotspot responses that starts empty rather than null.
 */
package mx.talrilix.model.WifiModels

import java.util.ArrayList

import mx.talrilix.model.HotspotResponse

class HotSpotsArrayResponse {
    var hotspot:ArrayList<HotspotResponse>?  = ArrayList()
}
