package com.telriren;

import java.util.Map;

import org.json.JSONObject;

/**
 * The config request that RetryState starts for a load: its result is a DeviceIdHolder (the id
 * record and the server's config), which AsyncTaskRunner hands back to RetryState.
 */
public final class RequestTask extends RiskRequestBase {
    public RequestTask(SdkConfig config) {
        super(config);
    }

    /**
     * RiskRequestBase hands this to HttpClient as the value of its one fixed request header, as
     * ShellDataCollector's getUrl is: the body is JSON.
     */
    @Override
    public final String getUrl() {
        return "application/json";
    }

    /**
     * No query parameters; the app key and device id travel as their own request values.
     */
    @Override
    public final Map getParams() {
        return null;
    }

    /**
     * RiskRequestBase hands this to HttpClient as the URL: the configured host, which
     * ConnectionHelper also uses as is.
     */
    @Override
    public final String getDeviceId() {
        return config.host;
    }

    /**
     * An empty body, since HttpClient always writes one.
     */
    @Override
    public final byte[] getBody() {
        return new byte[0];
    }

    @Override
    public final Class getResultClass() {
        return DeviceIdHolder.class;
    }

    /**
     * The result is applied by RetryState, so nothing of it is added to the report.
     */
    @Override
    public final void handleResult(JSONObject reportData, ProbeMarker handler) {
    }

    /**
     * 2, like the upload request: the connection is checked by the trusted host verifier.
     */
    @Override
    public final int getRequestType() {
        return 2;
    }

    @Override
    public final String getReportName() {
        return RequestTask.class.getSimpleName();
    }

    /** RiskRequestBase hands this to HttpClient as the request method. */
    @Override
    public final String getAppKey() {
        return "POST";
    }
}
