package persistence

import action.ActionController
import action.ActionController.ActionControllerDefaults
import analytics.AnalyticsLoggerDelegate
import app.utils.WeakDelegate
import app.utils.failure
import datamodel.GetDataRequest
import datamodel.GetDataResult
import datamodel.PutDataRequest
import datamodel.PutDataResult
import datastorage.DataStorage

/**
 * [ActionController] that routes the received data request messages to the [DataStorage].
 *
 * @param persistenceController [DataStorage] implementation.
 * @param analyticsLoggerDelegate [AnalyticsLoggerDelegate]
 */
internal class NativeDataActionHandler(
    persistenceController: DataStorage,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
) : ActionController {

    /** [DataStorage] implementation. */
    private val persistenceController by WeakDelegate(persistenceController)

    /**
     * The delegate is held weakly and may be null by the time a request runs. In that case, events
     * are simply not logged.
     */
    override val analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLoggerDelegate)

    private val missingPersistenceControllerMessage = "NativePersistenceController is null"

    /**
     * Fetches the data from persistence storage.
     *
     * @param request [GetDataRequest] to use for data retrieval.
     *
     * @return [Result] wrapping the [GetDataResult].
     */
    suspend fun fetchData(
        request: GetDataRequest,
    ): Result<GetDataResult> {
        // Storage is also held weakly and can be gone when a request runs. The miss is reported
        // and returned as a failure instead of throwing.
        val controller = persistenceController ?: run {
            ActionControllerDefaults.reportMissingController(
                this,
                missingPersistenceControllerMessage,
                "handleGetData"
            )

            return failure(missingPersistenceControllerMessage)
        }

        // A failure from storage passes through unchanged. Only a success value is wrapped in a
        // GetDataResult.
        return controller.getData(request.key).map { GetDataResult(it) }
    }

    /**
     * Stores the data in persistence storage.
     *
     * @param request [PutDataRequest] to use for data storage.
     *
     * @return [Result] wrapping the [PutDataResult].
     */
    suspend fun storeData(
        request: PutDataRequest,
    ): Result<PutDataResult> {
        val controller = persistenceController ?: run {
            ActionControllerDefaults.reportMissingController(
                this,
                missingPersistenceControllerMessage,
                "handlePutData"
            )

            return failure(missingPersistenceControllerMessage)
        }

        // A failure from storage passes through unchanged. Only a success value is wrapped in a
        // PutDataResult.
        return controller.putData(request.key, request.value).map { PutDataResult(it) }
    }
}
