package app.osm

/**
 *  Data object to store the current parameters.
 */
data class OSMClientParams(
    var clientId: String?,
    var placementKey: String?,
    var locale: String,
    var purchaseAmount: Long?
)
