/*
 * Converts Integration values to and from a JSON object with name, sdkName and deprecated keys.
 * Decoding chooses the Integration subtype by matching name against the SessionInfo raw values;
 * encoding writes all three keys from the value. The serializer works only with a JSON encoder or
 * decoder, and sdkName is written but never read back.
 */
package integration

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

public class IntegrationSerializer : KSerializer<Integration> {
    /**
     * Declares all three keys for format metadata, though both directions build the JSON by hand.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Integration") {
        element("name", String.serializer().descriptor)
        element("sdkName", String.serializer().descriptor)
        element("deprecated", Boolean.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): Integration {
        // The cast throws ClassCastException for any non-JSON decoder, and jsonObject throws when
        // the element is not an object.
        val jsonObject = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        // A missing key or a JSON null name both reach the throw, since contentOrNull returns null
        // for JsonNull.
        val name = jsonObject["name"]?.jsonPrimitive?.contentOrNull
            ?: throw IllegalArgumentException("Integration name is missing")

        // Absent key means false; only Payments, Hybrid and Checkout carry the flag, so it is
        // dropped for every other subtype.
        val deprecated = jsonObject["deprecated"]?.jsonPrimitive?.boolean ?: false

        return when (name) {
            Integration.SessionInfo.PAYMENTS.rawValue -> Integration.Payments(isDeprecated = deprecated)
            Integration.SessionInfo.HYBRID.rawValue -> Integration.Hybrid(isDeprecated = deprecated)
            Integration.SessionInfo.CHECKOUT.rawValue -> Integration.Checkout(isDeprecated = deprecated)
            Integration.SessionInfo.OSM.rawValue -> Integration.Osm
            Integration.SessionInfo.POST_PURCHASE.rawValue -> Integration.PostPurchase
            Integration.SessionInfo.STANDALONE_WEBVIEW.rawValue -> Integration.StandaloneWebview
            // The EXPRESS_BUTTON raw value decodes to Integration.ZennoTor.
            Integration.SessionInfo.EXPRESS_BUTTON.rawValue -> Integration.ZennoTor
            Integration.SessionInfo.EXPRESS_CHECKOUT.rawValue -> Integration.ExpressCheckout
            Integration.SessionInfo.SIGN_IN.rawValue -> Integration.SignIn
            Integration.SessionInfo.SIGN_IN_BUTTON.rawValue -> Integration.SignInButton
            Integration.SessionInfo.KLARNA_NETWORK.rawValue -> Integration.KlarnaNetwork
            else -> throw IllegalArgumentException("Unknown integration name: $name")
        }
    }

    /**
     * Writes value.deprecated for every subtype, including those whose decoding ignores the flag.
     */
    override fun serialize(encoder: Encoder, value: Integration) {
        encoder as JsonEncoder
        encoder.encodeJsonElement(JsonObject(mapOf(
            "name" to JsonPrimitive(value.name.rawValue),
            "sdkName" to JsonPrimitive(value.sdkName.rawValue),
            "deprecated" to JsonPrimitive(value.deprecated),
        )))
    }

}
