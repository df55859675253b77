// Stand-in for the evacuation-zone service: /prod/cone (the forecast cone, 5-day or 3-day, holding
// the point), /prod/evacZone (the zone holding the point and the address of the property parcel
// holding it) and /prod/evacStatus (each zone's status), computed from "latitude" and "longitude"
// by point-in-polygon over the zones, parcels and cones of zones.json, the statuses read from it.
package stubs

@Suppress("UNCHECKED_CAST")
object EvacuationZoneService {

    private fun data() = StubServer.read("zones.json") as Map<String, Any?>

    // the shapes of one kind, e.g. "zones", that hold the point asked for
    private fun holding(kind: String, query: Map<String, String>) = (data()[kind] as List<Map<String, Any?>>)
        .filter { inside(it["polygon"] as List<List<Double>>, query["latitude"]!!.toDouble(), query["longitude"]!!.toDouble()) }

    // ray casting: a point is inside when a ray from it crosses the edges an odd number of times
    private fun inside(polygon: List<List<Double>>, lat: Double, lon: Double): Boolean {
        var inside = false
        for (i in polygon.indices) {
            val (lat1, lon1) = polygon[i]
            val (lat2, lon2) = polygon[(i + polygon.size - 1) % polygon.size]
            if ((lat1 > lat) != (lat2 > lat) && lon < (lon2 - lon1) * (lat - lat1) / (lat2 - lat1) + lon1) inside = !inside
        }
        return inside
    }

    private fun results(vararg values: Pair<String, Any?>) = StubServer.json.toJson(mapOf("results" to mapOf(*values)))

    // the narrowest cone holding the point
    fun cone(query: Map<String, String>) = results("coneValue" to holding("cones", query).minOfOrNull { (it["days"] as Double).toInt() })

    fun zone(query: Map<String, String>) =
        results("evacZone" to holding("zones", query).firstOrNull()?.get("name"), "address" to holding("parcels", query).firstOrNull()?.get("address"))

    fun status(query: Map<String, String>) = results("evacStatus" to data()["status"])
}
