package configuration

/**
 * Where a container's configuration, such as its page scripts, comes from.
 */
internal interface ConfigurationProvider
