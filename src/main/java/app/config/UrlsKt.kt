/*
 * Two lookups return the first Urls whose name equals the identifier's configName, or null if none
 * matches.
 */
package app.config

import app.config2.ConfigIdentifiers

fun ArrayList<Urls>.findUrls(named: ConfigIdentifiers.UrlConfigIdentifier): Urls? {
    return find { it.name == named.configName }
}

fun ArrayList<Urls>.findUrls(named: ConfigIdentifiers.ServiceConfigIdentifier): Urls? {
    return find { it.name == named.configName }
}
