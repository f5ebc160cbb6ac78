/*
 * Lists a fixed set of asset files as singleton objects, each with a name and a path, which are
 * equal in every object here. Asset loaders return one of them from getAssetType, and their
 * load-error reports include its path.
 */
package assets

/**
 * Sealed, so the objects below are its only subtypes and a when over them can be exhaustive.
 */
internal sealed class BundledFile(
    val name: String,
    val path: String
) {

    object ConfigFile : BundledFile(name = "klarna_msdk_config.json", path = "klarna_msdk_config.json")
    object ConfigPreconditions : BundledFile(name = "klarna_msdk_config.preconditions", path = "klarna_msdk_config.preconditions")
    object InitScript : BundledFile(name = "klarna_msdk_init_script.js", path = "klarna_msdk_init_script.js")
    object InitScriptPreconditions : BundledFile(name = "klarna_msdk_init_script.preconditions", path = "klarna_msdk_init_script.preconditions")
    object MessageBridge : BundledFile(name = "klarna_msdk_message_bridge.js", path = "klarna_msdk_message_bridge.js")
    object MessageBridgePreconditions : BundledFile(name = "klarna_msdk_message_bridge.preconditions", path = "klarna_msdk_message_bridge.preconditions")
    object PaymentsWrapper : BundledFile(name = "klarna_msdk_payments_wrapper.html", path = "klarna_msdk_payments_wrapper.html")
    object PaymentsWrapperPreconditions : BundledFile(name = "klarna_msdk_payments_wrapper.preconditions", path = "klarna_msdk_payments_wrapper.preconditions")

}
