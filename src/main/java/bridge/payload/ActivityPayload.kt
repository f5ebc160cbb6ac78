/*
 * Describes an Activity's caller and launch intent as a payload with type "activity". The create
 * factory reads the calling activity's short class name and package name, plus the intent's action
 * and categories. The of factory builds the same payload from raw values.
 */
package bridge.payload

import android.app.Activity

internal data class ActivityPayload(
    val activityName: String?,
    val packageName: String?,
    val action: String?,
    val categories: Collection<String>?,
) : Payload {

    override val type: String = "activity"

    /**
     * Null fields are left out rather than stored as null, so the map can be empty. Categories are
     * joined with commas, so [A, B] becomes "A,B".
     */
    override fun toMap(): Map<String, Any?> =
        mutableMapOf<String, Any?>().apply {
            activityName?.let { put("activityName", it) }
            packageName?.let { put("packageName", it) }
            action?.let { put("action", it) }
            categories?.let { put("categories", it.joinToString(",")) }
        }

    companion object Factory {
        /**
         * callingActivity is null when the activity was not started for a result, which leaves
         * both name fields null.
         */
        fun create(activity: Activity): ActivityPayload =
            ActivityPayload(
                activity.callingActivity?.shortClassName,
                activity.callingActivity?.packageName,
                activity.intent.action,
                activity.intent.categories,
            )

        fun of(
            activityName: String?,
            packageName: String?,
            action: String?,
            categories: Collection<String>?,
        ) = ActivityPayload(activityName, packageName, action, categories)
    }
}
