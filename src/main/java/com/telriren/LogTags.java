package com.telriren;

/**
 * The kinds under which ReportCollector gathers error reports; key names the report entry.
 */
public enum LogTags {
    NATIVE_ERROR, ERROR, ERROR_TAG, TASK_ERROR_TAG, ENCODE_ERROR, TAG, TAG_ERROR, TAG_INFO, TAG_CLEAR,
    TAG_CACHE, TAG_TOKEN, TAG_RETRY, TAG_TIMEOUT, loadTag, retryTag, copyTag;

    public final String key = String.valueOf(ordinal());
    public final String tag = name();
}
