package mx.talrilix.model

import java.util.Locale

/**
 * A public hotspot near the user: its name, address, position and distance in metres.
 */
class HotspotResponse {
    var name: String? = ""
    var address: String? = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: Double = 0.0

    /**
     * The distance for display: whole metres below one kilometre ("850 m"), otherwise kilometres
     * with one decimal ("1.2 km").
     */
    fun getDistanciaFormatoLeible(): String {
        return if (distance < 999.5) {
            String.format(Locale.US, "%.0f m", distance)
        } else {
            String.format(Locale.US, "%.1f km", distance / 1000)
        }
    }
}
