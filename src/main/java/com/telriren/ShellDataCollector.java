/*
 * Describes a type-2 request on RiskRequestBase. The body is the byte array given to the
 * constructor, the device id is the config's signature, and the params hold a fixed value plus
 * config.sdkName under decoded keys. Headers come from HelperJNI native calls: one over the
 * version name when versionInfo is present, and one over the body. The reply is read as a
 * ServerConfig, and a non-empty token from it is copied into the caller's JSON object.
 */
package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ShellDataCollector extends RiskRequestBase {
    public final byte[] data;
    public final VersionInfo versionInfo;

    public ShellDataCollector(SdkConfig config, VersionInfo versionInfo, byte[] data) {
        super(config);
        this.data = data;
        this.versionInfo = versionInfo;
    }

    @Override
    public final int getRequestType() {
        return 2;
    }

    @Override
    public final Class getResultClass() {
        return ServerConfig.class;
    }

    @Override
    public final Map getParams() {
        Map params = new HashMap<>();
        params.put(decodeStr("194440564d5156",108),decodeStr("5a67606062",71));
        params.put(decodeStr("1f585a4f53425e",114),config.sdkName);
        return params;
    }

    @Override
    public final String getDeviceId() {
        return config.signature;
    }

    @Override
    public final String getAppKey() {
        return decodeStr("3f1e1d06",58);
    }

    @Override
    public final Map getHeaders() {
        Map headers = new HashMap<>();
        // Without versionInfo this header is left out, but the native call over the body below
        // still runs.
        if (versionInfo != null) {
            headers.put(decodeStr("0c71",77), (String) HelperJNI.callNative(87, new Object[]{versionInfo.name}));
        }
        final Object obj1 = HelperJNI.callNative(73, new Object[]{data});

        // A native result that is not a String adds no header.
        if (obj1 instanceof String) {
            // Normally a digit from 0 to 9 is appended to the native string. For
            // Integer.MIN_VALUE, Math.abs stays negative and the suffix becomes -8.
            int n = Math.abs(new SecureRandom().nextInt()) %10;
            decodeStr("340836343e3c27080e36343e3c277573322e2b2a236c77362c38317e3b2460",26);
            headers.put(decodeStr("1b5f4d",116), (String) obj1 + n);
        }
        return headers;
    }

    @Override
    public final String getReportName() {
        return decodeStr("0e1809150c030b1c140f084849051e181850570e0f1e0d05",50);
    }

    @Override
    public final String getUrl() {
        return decodeStr("1f647b6f69636f5c517a6662495c6d6c",93);
    }

    @Override
    public final byte[] getBody() {
        return data;
    }

    /**
     * Here the low hex digit is not masked, though indexOf already gives 0 to 15 for lowercase
     * hex. The first byte is XORed with 0x6f, and each later byte with (0x3b ^ offset) and the
     * previous decoded byte.
     */
    public static String decodeStr(String payload, int offset) {
        try {
            int size = payload.length()/2;
            char[] ca = payload.toCharArray();
            byte[] ba = new byte[size];
            int n = 0;
            while(n<size) {
                ba[n] = (byte)(("0123456789abcdef".indexOf(ca[2*n])<<4) | "0123456789abcdef".indexOf(ca[2*n+1])); ++n;
            }
            byte k = (byte)(0x3b ^ offset);
            ba[0] = (byte)(0x6f ^ ba[0]);
            for(int i = 1; i < ba.length; ++i) {
                ba[i] = (byte)(k ^ ba[i] ^ ba[i-1]);
            }
            return new String(ba, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }

    /**
     * The cast needs a ServerConfig, matching getResultClass. Null data or an empty name writes
     * nothing, and put failures are dropped.
     */
    @Override
    public final void handleResult(JSONObject json, ProbeMarker data) {
        ServerConfig probeData = (ServerConfig) data;
        if (probeData != null) {
            String name = probeData.token;
            if (!TextUtils.isEmpty(name)) {
                try {
                    json.put(decodeStr("0d51",106), name);
                } catch (Throwable e) {}
            }
        }
    }
}
