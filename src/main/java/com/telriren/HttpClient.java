/*
 * Sends one HTTP request and wraps the outcome in an HttpResponse. Non-null parameters are
 * URL-encoded into a query appended to the URL. The connection is instrumented by Firebase
 * Performance and opened either through the system proxy or directly. In the branch cast to
 * HttpsURLConnection, it can also get a custom hostname verifier and TlsSocketFactory. A 200
 * status passes the response headers to HeaderParser and reads the body. Any other status returns
 * early.
 */
package com.telriren;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient extends HttpClientBase {
    
    public static HttpResponse send(
        SdkConfig config,
        String url,
        String method,
        Map headers,
        Map params,
        byte[] body,
        int verifierMode,
        String headerValue) throws IOException {
        
        // Entries with null values are skipped. Keys and values are cast to String, so a
        // non-String entry throws ClassCastException out of send. Only values are URL-encoded;
        // keys are appended as they are.
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Object obj : params.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                if (entry.getValue() != null) {
                    query.append((String) entry.getKey())
                           .append(HttpClientBase.decodeString("75", 0x2b))
                           .append(URLEncoder.encode((String) entry.getValue(), HttpClientBase.decodeString("1d73601967", 9)))
                           .append(HttpClientBase.decodeString("6e", 0x69));
                }
            }
            // Drop the trailing separator
            if (query.length() > 0) {
                // Each pair ends in a one-character separator, so this removes only the one after
                // the last value. If every value was null, the query is empty and the URL still
                // gets the separator below with nothing after it.
                query.deleteCharAt(query.length() - 1);
            }
            url = StringBuilderHelper.newBuilder(url)
                    .append(HttpClientBase.decodeString("77", 0x1f))
                    .append(query)
                    .toString();
        }

        URL urlObj = new URL(url);
        HttpsURLConnection secureConnection = null;
        HttpURLConnection connection = null;

        if (HttpClientBase.decodeString("20534f4b4c", 0x34).equals(urlObj.getProtocol())) {
            // When false, Proxy.NO_PROXY bypasses any proxy configured on the device.
            if (config.useSystemProxy) {
                secureConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            } else {
                secureConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection(Proxy.NO_PROXY));
            }
            connection = secureConnection;

            // Only mode 2 replaces the hostname verifier; other values keep the connection's
            // default.
            if (verifierMode == 2) {
                secureConnection.setHostnameVerifier(HttpClientBase.VERIFIER);
            }

            if (config.useTlsSocketFactory) {
                secureConnection.setSSLSocketFactory(new TlsSocketFactory());
            }
        } else {
            if (config.useSystemProxy) {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());
            } else {
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection(Proxy.NO_PROXY));
            }
        }

        if (connection != null && headers != null && !headers.isEmpty()) {
            for (Object obj : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }

        // Set after the caller's headers, so it replaces a caller header of the same name.
        connection.setRequestProperty(HttpClientBase.decodeString("0b2b061d160c1d5e7e2a0e12", 0x7c), headerValue);
        // One value, in milliseconds, is used for both connect and read timeouts.
        connection.setConnectTimeout(config.timeoutMillis);
        connection.setReadTimeout(config.timeoutMillis);
        connection.setDoOutput(true);
        connection.setRequestMethod(method);

        // The body is always written, whatever the method. A null body makes write throw
        // NullPointerException.
        OutputStream output = connection.getOutputStream();
        output.write(body);
        output.flush();
        int responseCode = connection.getResponseCode();

        // Any status other than 200, including other 2xx codes, returns here. For example, 404
        // gives a message ending in "404", and the headers are not parsed.
        if (responseCode != 200) {
            String message = connection.getResponseMessage();
            String errorMsg = HttpClientBase.decodeString("0b7b56575c51400311505f525e561f5b0540415448564a4112145b5c5612", 0x2c) + responseCode;
            return new HttpResponse(message, responseCode, errorMsg);
        }

        try {
            // Header parsing errors are caught so they cannot stop the body from being read.
            HeaderParser.parseHeaders(connection.getHeaderFields());
        } catch (Exception e) {
        }

        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, HttpClientBase.decodeString("1d4a59205e", 0x30)));
        StringBuilder result = new StringBuilder();
        String line;
        // readLine strips line terminators, so a multi-line body comes back joined without
        // newlines.
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        output.close();

        return new HttpResponse(HttpClientBase.decodeString("3b736375736375", 0x0e), responseCode, result.toString());
    }
}
