package datamodel

/** A page's request to read the value stored under [key]. */
internal data class GetDataRequest(val key: String)

/** The value read for a [GetDataRequest]. */
internal data class GetDataResult(val value: Any?)

/** A page's request to store [value] under [key]. */
internal data class PutDataRequest(val key: String, val value: String?)

/** The value stored for a [PutDataRequest]. */
internal data class PutDataResult(val value: Any?)
