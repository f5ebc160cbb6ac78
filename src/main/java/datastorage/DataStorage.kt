/*
 * Wraps a StorageRepository so each read and write logs two analytics events: one before the store
 * is called and one after, which carries the key, the value and a success flag. putData is
 * putDataWithCallback without metadata. Metadata reaches the store only when the store is a
 * PersistentStorageRepository. As a CoreHandler, it builds a native action message handler that
 * sends bridge actions back into this instance on the given coroutine scope.
 */
package datastorage

import action.ActionMessageListener
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import bridge.payload.KeyValueDataPayload
import bridge.payload.PersistenceMetadataPayload
import bridge.payload.SuccessPayload
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import core.CoreHandler
import persistence.NativeActionMessageHandler
import persistence.NativeDataActionHandler
import kotlinx.coroutines.CoroutineScope
import persistence.PersistenceMetadata
import persistence.PersistentStorageRepository

internal class DataStorage(
    private val keyValueStore: StorageRepository,
    private val scope: CoroutineScope?,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
) : CoreHandler {

    /**
     * Read through WeakDelegate on every access. Each log helper accepts a null result and then
     * logs nothing.
     */
    private var analyticsLoggerDelegate by WeakDelegate(analyticsLoggerDelegate)

    private fun logGetData(key: String?) {
        analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.DATA_STORAGE_GET_DATA_CALLED)
                .addPayload(KeyValueDataPayload(key, null))
        )
    }

    private fun logGetDataResult(key: String?, result: Result<Any?>) {
        analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.DATA_STORAGE_GET_DATA_RESULT)
                .addPayload(KeyValueDataPayload(key, (if (result.isFailure) null else result.getOrNull()) as String?))
                .addPayload(SuccessPayload(result.isSuccess))
        )
    }

    private fun logPutData(key: String?, value: String?, persistenceMetadata: PersistenceMetadata?) {
        // Copied to a local so that the null check and the log call use the same value.
        val logger = analyticsLoggerDelegate

        if (logger != null) {
            val event = LogEventMapper.fromEvent(EventType.DATA_STORAGE_PUT_DATA_CALLED)
                .addPayload(
                    KeyValueDataPayload(
                        key = key,
                        value = value
                    )
                )

            // The metadata payload is attached only when metadata was given, so plain putData
            // events carry just the key and the value.
            if (persistenceMetadata != null) {
                event.addPayload(PersistenceMetadataPayload(persistenceMetadata))
            }

            logger.log(
                logEvent = event
            )
        }
    }

    private fun logPutDataResult(key: String?, value: String?, persistenceMetadata: PersistenceMetadata?, result: Result<Any?>) {
        val logger = analyticsLoggerDelegate

        if (logger != null) {
            val event = LogEventMapper.fromEvent(EventType.DATA_STORAGE_PUT_DATA_RESULT)
                .addPayload(
                    KeyValueDataPayload(
                        key = key,
                        value = value
                    )
                ).addPayload(SuccessPayload(result.isSuccess))

            if (persistenceMetadata != null) {
                event.addPayload(PersistenceMetadataPayload(persistenceMetadata))
            }

            logger.log(event)
        }
    }

    suspend fun getData(key: String?): Result<Any?> {
        logGetData(key)
        val result = keyValueStore.fetchData(key)
        logGetDataResult(key, result)
        return result
    }

    /**
     * With no metadata, the call always uses the store's two-argument storeData.
     */
    suspend fun putData(key: String?, value: String?): Result<Any?> {
        return putDataWithCallback(key, value, null)
    }

    suspend fun putDataWithCallback(key: String?, value: String?, persistenceMetadata: PersistenceMetadata?): Result<Any?> {
        logPutData(key, value, persistenceMetadata)
        // Metadata is only honoured by stores that can persist it
        val putDataResult = if (persistenceMetadata != null && keyValueStore is PersistentStorageRepository) {
            keyValueStore.storeData(key, value, persistenceMetadata)
        } else {
            keyValueStore.storeData(key, value)
        }
        // On success the stored value replaces whatever the store returned, so callers get back
        // what they passed: storing "a" yields Result.success("a"). On failure the store's result
        // passes through unchanged.
        val result = if (putDataResult.isSuccess) {
            Result.success(value)
        } else {
            putDataResult
        }
        logPutDataResult(key, value, persistenceMetadata, result)
        return result
    }

    /**
     * Each call builds a new handler whose action handler calls back into this DataStorage. The
     * scope may be null.
     */
    override fun createMessageHandler(): ActionMessageListener {
        return NativeActionMessageHandler(
            actionHandler = NativeDataActionHandler(this, analyticsLoggerDelegate),
            analyticsLoggerDelegate = analyticsLoggerDelegate,
            coroutineScope = scope
        )
    }
}
