/*
 * Provides the base for one risk-service HTTP request. Subclasses supply the URL, parameters,
 * body, device id, app key and result class. request() sends these through HttpClient, checks the
 * status and body, parses the response, and reports the outcome. The parser is chosen once in the
 * constructor from the config's JSON mode. During request() an eventParams object collects the
 * device id, status code and then a token or a stack trace, and handleResult and
 * ReportLogger.reportEvent run on both success and failure. execute() runs the request on the
 * shared IO executor, and runRequest() passes the result or error to an AsyncTaskRunner.
 */
package com.telriren;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RiskRequestBase {
    public final RiskConfig config;
    public final ServiceLocator parser;

    static {
        decode("635259574955555c555e4246", 95);
    }

    public RiskRequestBase(RiskConfig config) {
        this.config = config;
        // The parser is fixed here, so a later change to the config's JSON mode does not affect an
        // existing request object.
        if (config.isJsonMode()) {
            this.parser = new JsonResponseParser();
        } else {
            this.parser = new ResponseParser();
        }
    }

    public abstract String getUrl();
    public abstract Map getParams();
    public abstract String getDeviceId();
    public abstract byte[] getBody();
    public abstract Class getResultClass();
    public abstract void handleResult(final JSONObject reportData, final ProbeMarker handler);
    public abstract int getRequestType();

    public abstract String getReportName();
    public abstract String getAppKey();

    /**
     * The default of null means no headers; buildPayload then leaves out the headers entry.
     */
    public Map getHeaders() {
        return null;
    }

    /**
     * Returns the parsed result or throws ErrorCodeException, and in both cases handleResult and
     * reportEvent run once before control leaves. Because the catch covers the whole body, even
     * the exception thrown for a non-200 status is rethrown with code -1; the real status survives
     * only in eventParams.
     */
    public final RiskResultData request() throws ErrorCodeException {
        RiskResultData riskResultData = null;
        ProbeMarker handler;
        // elapsedRealtime is monotonic, so durations measured from this start are not affected by
        // changes to the wall clock.
        final long currentTime = SystemClock.elapsedRealtime();
        // reportData is left for handleResult to fill, while eventParams gains fields stage by
        // stage, so a failure report holds only the fields recorded before the failing step, plus
        // the stack trace.
        final JSONObject reportData = new JSONObject();
        final JSONObject eventParams = new JSONObject();
        try {
            decode("63141f110f13131a13180400", 0x19);
            new TargetHolder(this);
            String deviceIdKey = decode("425f46", 0x45);
            String deviceId = getDeviceId();
            // A failure to put a field is swallowed, so a missing report field never aborts the
            // request.
            try {
                eventParams.put(deviceIdKey, deviceId);
            } catch (Throwable tx) {
            }

            Map headers = getHeaders();
            Map params = getParams();
            byte[] body = getBody();

            final String url = getUrl();
            dispatch(url, headers, params);

            // getDeviceId and getUrl are called again here, so if a subclass returns different
            // values between calls, the values sent can differ from the ones logged and
            // dispatched.
            String deviceIdParam = getDeviceId();
            String appKeyParam = getAppKey();
            Map headersParam = headers;
            Map paramsParam = params;
            byte[] bodyParam = body;
            int requestTypeParam = getRequestType();
            String urlParam = getUrl();
            HttpResponse response = HttpClient.send((SdkConfig) config, deviceIdParam, appKeyParam, paramsParam, headersParam, bodyParam, requestTypeParam, urlParam);

            String statusKey = decode("5f04181c2b341319", 0x5);
            Integer statusCode = response.code;
            try {
                eventParams.put(statusKey, statusCode);
            } catch (Throwable tx) {
            }

            decode("6339323c223e3e373e35292d", 0x34);
            new ObjectHolder(response);

            // Only status 200 counts as success; any other code, including other 2xx codes,
            // throws.
            if (response.code != 200) {
                throw new ErrorCodeException(response.code, response.message);
            }
            // isEmpty treats null as empty, so a missing body also fails; the cast below requires
            // the data to be a String.
            if (TextUtils.isEmpty((CharSequence) response.data)) {
                throw new ErrorCodeException(-1, decode("451415001c021e15464a19504d181a03", 0x1e));
            }
            String bodyParam2 = (String) response.data;
            Class resultClass = getResultClass();
            RiskResultData result = parser.parse(bodyParam2, resultClass);
            riskResultData = result;
            String tokenKey = decode("5431363c", 0x20);
            String token = riskResultData.source;
            try {
                eventParams.put(tokenKey, token);
            } catch (Throwable tx) {
            }
            // If the parsed data is not a ProbeMarker, the ClassCastException lands in the catch
            // and is reported as a failure.
            handler = (ProbeMarker) riskResultData.data;
        } catch (Throwable e) {
            // Any failure is reported as a failed run and rethrown with code -1
            try {
                String stackKey = decode("443123343e", 0x2b);
                String stackTraceString = Log.getStackTraceString(e);
                try {
                    eventParams.put(stackKey, stackTraceString);
                } catch (Throwable tx) {
                }
                // Only the original message is kept, and getMessage may be null.
                throw new ErrorCodeException(-1, e.getMessage());
            } finally {
                String failureLabel = decode("d253074b4e03", 0xf);
                // On failure handleResult receives a null handler, so implementations must accept
                // null.
                handleResult(reportData, null);
                String reportName = getReportName();
                ReportLogger.reportEvent(reportName, false, currentTime, reportData, eventParams);
                decode("636f646a7468686168637f7b", 0x62);
                new ExpiringToken(failureLabel, currentTime);
            }
        }
        // This point is reached only when no exception occurred, because the catch block always
        // throws; handler is therefore assigned.
        String successLabel = decode("d15a2c415b21", 0x29);
        handleResult(reportData, handler);
        String name = getReportName();
        ReportLogger.reportEvent(name, true, currentTime, reportData, eventParams);
        decode("633239372935353c353e2226", 0x3f);
        new ExpiringToken(successLabel, currentTime);
        return riskResultData;
    }

    /**
     * On success the runner's execute receives the result; with a null runner, both results and
     * errors are dropped.
     */
    public final void runRequest(AsyncTaskRunner resultListener) {
        try {
            RiskResultData result = request();
            if (resultListener != null) {
                resultListener.execute(result);
                return;
            }
        } catch (ErrorCodeException e) {
            if (resultListener != null) {
                // The error code and message fill a decoded format pattern to build the failure
                // message.
                Object[] errorParams = {e.code, e.getMessage()};
                RetryState session = resultListener.loader;
                CountDownLatch latch = resultListener.latch;
                String message = String.format(Locale.US, AsyncTaskRunner.decode("3d516b79626763311f4d7a676726713b30712c", 0x43), errorParams);
                ResultStatusCallback callback = resultListener.callback;
                // The first failure starts a new request; later ones are delivered as failures
                if (session.retryCount.incrementAndGet() > 1) {
                    session.finishLoad(message, latch, callback);
                } else {
                    // The new task gets a fresh AsyncTaskRunner over the same session, latch and
                    // callback, so the count carries across attempts: the first failure moves it
                    // from 0 to 1 and starts a retry, and the second moves it from 1 to 2 and
                    // finishes the load.
                    new RequestTask(session.config).execute(new AsyncTaskRunner(session, latch, callback));
                }
            }
        }
    }

    /**
     * Returns at once while the request runs on the IO executor; if submission throws, the task is
     * dropped without notice and resultListener is never called.
     */
    public final void execute(final AsyncTaskRunner resultListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runRequest(resultListener);
            }
        };

        int flags = TaskConfig.flag;
        try {
            TaskExecutors.INSTANCE.ioExecutor.execute(task);
        } catch (Throwable th) {
        }
    }

    /**
     * Passes this request together with the URL, headers and params to a new RequestBundle.
     */
    public final void dispatch(String url, Map headers, Map params) {
        decode("631f141a0418181118130f0b", 0x12);
        new RequestBundle(this, url, headers, params);
    }

    /**
     * Joins a decoded prefix, a label chosen by JSON mode, a decoded separator and the device id.
     */
    public final String buildTag() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode("6c61676d", 0xd));
        if (config.isJsonMode()) {
            String modeLabel = decode("6748594b", 0x44);
            sb.append(modeLabel);
        } else {
            String modeLabel = decode("643b293b", 0x34);
            sb.append(modeLabel);
        }
        sb.append(decode("179e114e070165310f6a33147af35656", 0x4b));
        String deviceId = getDeviceId();
        sb.append(deviceId);
        return sb.toString();
    }

    /**
     * Returns a decoded prefix followed by a JSON object indented by two spaces; JSONException
     * from any put propagates to the caller.
     */
    public final String buildPayload(String url, Map headers, Map params) throws JSONException {
        JSONObject json = new JSONObject();
        String deviceIdKey = decode("424d54", 0x57);
        String deviceId = getDeviceId();
        // A null device id or app key leaves that key out, because put with a null value removes
        // the mapping.
        json.put(deviceIdKey, deviceId);
        String appKey = getAppKey();
        String appKeyKey = decode("5a4a535e4549", 0x5f);
        json.put(appKeyKey, appKey);
        String urlKey = decode("5468657e756f7e44496d71", 121);
        json.put(urlKey, url);

        // The headers and params entries are added only when their maps are non-null.
        if (headers != null) {
            String headersKey = decode("5f525b5a5e485e", 0x42);
            JSONObject headersJson = new JSONObject(headers);
            json.put(headersKey, headersJson);
        }

        if (params != null) {
            JSONObject paramsJson = new JSONObject(params);
            String paramsKey = decode("467165627e5c446666796b", 0x68);
            json.put(paramsKey, paramsJson);
        }

        return decode("65545728", 0x5e) + json.toString(2);
    }

    /**
     * String concatenation calls response.toString(), or appends "null" when response is null.
     */
    public static String describe(HttpResponse response) {
        String str = decode("6555573e", 0x49);
        return str + response;
    }

    /**
     * Fills the pattern with the milliseconds elapsed on the same clock as request(); phase is
     * spliced into the pattern itself, so any % in it is read as a format directive.
     */
    public static String formatTiming(String phase, long startPoint) {
        return String.format(Locale.US,
                decode("6c0e0802b738672e284c", 0x62) + phase + decode("d82b489774647f36627d397166", 0x65),
                Long.valueOf(SystemClock.elapsedRealtime() - startPoint));
    }

    // Decodes a hex string whose bytes are chained with XOR
    public static String decode(String input, int key) {
        try {
            // Uses the same pair-of-hex-digits scheme as the other decoders here, so an odd final
            // character is dropped.
            int inputLen = input.length() / 2;
            char[] inputChars = input.toCharArray();
            byte[] inputBytes = new byte[inputLen];
            for (int i = 0; i < inputLen; i++) {
                int index = i * 2;
                int firstIndex = "0123456789abcdef".indexOf(inputChars[index]) << 4;
                inputBytes[i] = (byte) ("0123456789abcdef".indexOf(inputChars[index + 1]) | firstIndex);
            }
            // Here key 0x1d gives a key byte of 0, so later bytes are XORed only with the previous
            // decoded byte; an empty or malformed input returns an empty string.
            byte keyByte = (byte) (key ^ 0x1d);
            byte previous = (byte) (inputBytes[0] ^ 0x37);
            inputBytes[0] = previous;
            for (int i = 1; i < inputLen; i++) {
                previous = (byte) (previous ^ inputBytes[i] ^ keyByte);
                inputBytes[i] = previous;
            }
            return new String(inputBytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
