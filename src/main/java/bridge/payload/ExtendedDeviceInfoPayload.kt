/*
 * Snapshots device identifiers and display metrics into a "deviceData" payload. fromCurrentDevice
 * reads the identity strings and the emulator check from DeviceInfo and every metric from the
 * system Resources' displayMetrics. toMap then turns each numeric and boolean field into its
 * string form and leaves nulls as null, so the map holds only strings or null. Equality and
 * hashing cover all sixteen fields.
 */
package bridge.payload

import android.content.res.Resources
import app.utils.DeviceInfo

internal class ExtendedDeviceInfoPayload(
    val board: String?,
    val brand: String?,
    val device: String?,
    val model: String?,
    val hardware: String?,
    val manufacturer: String?,
    val version: String?,
    val density: Float?,
    val densityDpi: Int?,
    val scaledDensity: Float?,
    val xdpi: Float?,
    val ydpi: Float?,
    val heightPixels: Int?,
    val widthPixels: Int?,
    val runningOnEmulator: Boolean?,
    val runningOnRooted: Boolean?,
) : Payload {

    companion object Factory {

        /**
         * Each metric re-reads Resources.getSystem().displayMetrics, and the safe call leaves a
         * field null instead of throwing if the metrics object is null. The system resources are
         * not tied to any activity's configuration. runningOnRooted is always null on this path,
         * so these payloads emit null under that key.
         */
        fun fromCurrentDevice(): ExtendedDeviceInfoPayload = ExtendedDeviceInfoPayload(
            board = DeviceInfo.board,
            brand = DeviceInfo.brand,
            device = DeviceInfo.deviceCode,
            model = DeviceInfo.model,
            hardware = DeviceInfo.hardware,
            manufacturer = DeviceInfo.manufacturer,
            version = DeviceInfo.androidVersion,
            density = Resources.getSystem().displayMetrics?.density,
            densityDpi = Resources.getSystem().displayMetrics?.densityDpi,
            scaledDensity = Resources.getSystem().displayMetrics?.scaledDensity,
            xdpi = Resources.getSystem().displayMetrics?.xdpi,
            ydpi = Resources.getSystem().displayMetrics?.ydpi,
            heightPixels = Resources.getSystem().displayMetrics?.heightPixels,
            widthPixels = Resources.getSystem().displayMetrics?.widthPixels,
            runningOnEmulator = DeviceInfo.isEmulator(),
            runningOnRooted = null,
        )
    }

    override val type: String = "deviceData"

    /**
     * Every key is present in the result, even when its value is null.
     */
    override fun toMap(): Map<String, Any?> {
        // Numbers become strings through toString: a density of 2.75f becomes "2.75" and a
        // densityDpi of 440 becomes "440". A null stays null rather than becoming the text "null".
        return mutableMapOf(
            "board" to board,
            "brand" to brand,
            "device" to device,
            "model" to model,
            "hardware" to hardware,
            "manufacturer" to manufacturer,
            "version" to version,
            "density" to density?.toString(),
            "densityDpi" to densityDpi?.toString(),
            "scaledDensity" to scaledDensity?.toString(),
            "xdpi" to xdpi?.toString(),
            "ydpi" to ydpi?.toString(),
            "heightPixels" to heightPixels?.toString(),
            "widthPixels" to widthPixels?.toString(),
            "runningOnEmulator" to runningOnEmulator?.toString(),
            "runningOnRooted" to runningOnRooted?.toString(),
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtendedDeviceInfoPayload) return false
        if (board != other.board) return false
        if (brand != other.brand) return false
        if (device != other.device) return false
        if (model != other.model) return false
        if (hardware != other.hardware) return false
        if (manufacturer != other.manufacturer) return false
        if (version != other.version) return false
        // Floats are compared with equals(), not IEEE 754 equality
        if ((density as Any?) != other.density) return false
        if (densityDpi != other.densityDpi) return false
        // As with density, the boxed comparison treats two NaN values as equal and 0.0f as
        // different from -0.0f. This keeps equals consistent with the Float hashCode used below.
        if ((scaledDensity as Any?) != other.scaledDensity) return false
        if ((xdpi as Any?) != other.xdpi) return false
        if ((ydpi as Any?) != other.ydpi) return false
        if (heightPixels != other.heightPixels) return false
        if (widthPixels != other.widthPixels) return false
        if (runningOnEmulator != other.runningOnEmulator) return false
        if (runningOnRooted != other.runningOnRooted) return false
        return true
    }

    override fun hashCode(): Int {
        // The 31-multiplier fold runs over all sixteen fields in declaration order, and a null
        // field adds 0, so an all-null payload hashes to 0.
        var result = board?.hashCode() ?: 0
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (hardware?.hashCode() ?: 0)
        result = 31 * result + (manufacturer?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (density?.hashCode() ?: 0)
        result = 31 * result + (densityDpi?.hashCode() ?: 0)
        result = 31 * result + (scaledDensity?.hashCode() ?: 0)
        result = 31 * result + (xdpi?.hashCode() ?: 0)
        result = 31 * result + (ydpi?.hashCode() ?: 0)
        result = 31 * result + (heightPixels?.hashCode() ?: 0)
        result = 31 * result + (widthPixels?.hashCode() ?: 0)
        result = 31 * result + (runningOnEmulator?.hashCode() ?: 0)
        result = 31 * result + (runningOnRooted?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExtendedDeviceInfoPayload(board=$board, brand=$brand, device=$device, model=$model, hardware=$hardware, manufacturer=$manufacturer, version=$version, density=$density, densityDpi=$densityDpi, scaledDensity=$scaledDensity, xdpi=$xdpi, ydpi=$ydpi, heightPixels=$heightPixels, widthPixels=$widthPixels, runningOnEmulator=$runningOnEmulator, runningOnRooted=$runningOnRooted)"
    }
}
