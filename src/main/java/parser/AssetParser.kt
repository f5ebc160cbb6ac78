package parser

import app.config2.ConfigFile
import app.utils.JsonHolder

/**
 * Turns the text of a downloaded or stored asset into the data the SDK uses.
 */
internal interface AssetParser {
    fun parse(source: String): Any?
}

/**
 * Reads the SDK's configuration file.
 */
internal class ConfigFileParser : AssetParser {
    override fun parse(source: String): Any? = JsonHolder.json.decodeFromString(ConfigFile.serializer(), source)
}

/**
 * Keeps a page's text as it is.
 */
internal class TextParser : AssetParser {
    override fun parse(source: String): Any? = source
}
