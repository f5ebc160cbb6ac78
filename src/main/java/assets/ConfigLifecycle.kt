package assets

/**
 * Loads an asset: the cached copy unless [ignoreCache], else a fresh or stored one.
 */
internal interface ConfigLifecycle {
    fun loadAsset(ignoreCache: Boolean): AssetData?

    fun loadAssetData(ignoreCache: Boolean): Any?
}
