package app.config

import app.config2.ConfigIdentifiers

// Picks the entry matching resource, environment and region; otherwise the first one marked as fallback.
fun ArrayList<AlternativeUrl>.selectAlternativeUrl(resourceEndpoint: ConfigIdentifiers.ResourceEndpointConfigIdentifier? = null, environment: ConfigIdentifiers.EnvironmentConfigIdentifier? = null, region: ConfigIdentifiers.RegionConfigIdentifier? = null): AlternativeUrl? {
    // Null arguments fall back to the ConfigIdentifiers defaults, so matching always compares
    // three names.
    val resource = resourceEndpoint ?: ConfigIdentifiers.defaultResourceEndpoint()
    val env = environment ?: ConfigIdentifiers.defaultEnvironment()
    val reg = region ?: ConfigIdentifiers.defaultRegion()
    // All three lists must contain the name. With no match and no fallback entry, the result is
    // null.
    return find { it.alternatives.contains(resource.configName) && it.environments.contains(env.configName) && it.regions.contains(reg.configName) } ?: find { it.isFallback }
}
