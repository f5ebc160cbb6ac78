package action

import kotlinx.serialization.Serializable
import view.role.ActionSourceRole

/**
 * Represents the consumer or originator of an [ActionMessage]
 */
@Serializable
internal data class ActionMessageSource(
    val role: ActionSourceRole?,
)
