/*
 * Pairs the session and component ids of an integration; the factory makes one fresh random
 * identifier and uses it for both.
 */
package integration

import androidx.annotation.RestrictTo
import app.utils.RandomUtil

@RestrictTo(RestrictTo.Scope.LIBRARY)
public data class IntegrationIdentifiers(
    val sessionId: String?,
    val componentId: String?,
) {
    public companion object Factory {
        public fun create(): IntegrationIdentifiers {
            // One UUID serves both fields, so a created instance always has sessionId equal to
            // componentId.
            val uuid = RandomUtil.randomUuid().toString()
            return IntegrationIdentifiers(sessionId = uuid, componentId = uuid)
        }
    }
}
