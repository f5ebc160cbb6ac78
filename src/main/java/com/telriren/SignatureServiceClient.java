package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Connects to an external service and retrieves a token from it, passing
 * the package name and a hex-encoded digest of the package's first
 * signature.
 */
public final class SignatureServiceClient extends BoundServiceProbe {

    /** The package name passed to the remote query. */
    public static String packageName = "";

    /** The hex-encoded digest of the package's first signature. */
    public static String signatureHash = null;

    /** The remote proxy obtained after binder connection. */
    public static RemoteInterfaceProxy remote;

    /**
     * Constructs a new {@code SignatureServiceClient}.
     *
     * @param context the application context
     * @param callback the connection event callback
     */
    public SignatureServiceClient(Context context, EventCollector callback) {
        super(context, callback);
    }

    /**
     * Hex-encoded obfuscated string decoder (XOR cipher).
     *
     * @param hex hex-encoded string
     * @param key xor key
     * @return decoded UTF-8 string, or empty string if decoding fails
     */
    public static String decode(String hex, int key) {
        try {
            // Two lowercase hex digits make each byte; a trailing odd digit is ignored.
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] b = new byte[len];
            String hexChars = "0123456789abcdef";
            for (int i = 0; i < len; i++) {
                b[i] = (byte) (
                        (hexChars.indexOf(chars[2 * i]) << 4)
                                | hexChars.indexOf(chars[2 * i + 1])
                );
            }
            // Each later byte is XORed with the previous decoded byte and a key-derived constant,
            // so bytes must be decoded strictly in order. A key of 44 makes that constant 0.
            byte prev = (byte) (key ^ 44);
            // Empty input gives len 0, so this throws and the catch returns the empty string.
            b[0] = (byte) (b[0] ^ 50);
            byte last = b[0];
            for (int i = 1; i < len; i++) {
                byte cur = b[i];
                b[i] = (byte) (cur ^ last ^ prev);
                last = b[i];
            }
            return new String(b, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean isAvailable() {
        // Runs a full remote query each time; an empty or null token counts as unavailable.
        return !TextUtils.isEmpty(this.getToken());
    }

    @Override
    public String getServiceName() {
        return decode("7d524d522f334a5d4040", 97);
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                decode("517d73323c7d72726c6c6d2c327f61", 93),
                decode("51737d3c3e606366792222786f72723518527e74656270605549687b607579", 83)
        ));
        intent.setAction(decode("532e3b312a2d6c61202e6f6d3330352a71712b3c2121664b2137203a3b2833262a", 0));
        return intent;
    }

    @Override
    public String getToken() {
        Context context = this.context;
        String queryParam = decode("7d6d6b7a", 91);
        // No token can be fetched until onBinderConnected has stored a proxy.
        if (remote == null) {
            return null;
        }
        String result;
        try {
            // Package name and digest are computed once and cached in static fields shared by all
            // instances.
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            if (TextUtils.isEmpty(signatureHash)) {
                String[] names = SettingsProbe.names;
                PackageInfo packageInfo = (PackageInfo) SettingsProbe.fetch(names, names[1], new PackageInfoFetcher(context));
                if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    String algo = decode("61081a63", 63);
                    byte[] bytes = packageInfo.signatures[0].toByteArray();
                    MessageDigest digest = MessageDigest.getInstance(algo);
                    byte[] hashBytes = digest.digest(bytes);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : hashBytes) {
                        // OR with 256 forces three hex digits, and the substring drops the leading
                        // 1. For example, byte 0x0A becomes "10a", then "0a".
                        hex.append(Integer.toHexString(b & 255 | 256).substring(1, 3));
                    }
                    signatureHash = hex.toString();
                }
            }
            // signatureHash can still be null here when the package info has no signatures; it is
            // passed on unchanged.
            String token = ((RiskInfoServiceProxy) remote).callRemote(packageName, signatureHash, queryParam);
            // Empty answers become null, so callers see a single absent value.
            result = TextUtils.isEmpty(token) ? null : token;
        } catch (Throwable e) {
            decode(
                    "7d7c435c656e746546435f464f54110441527e6e717c4b717554475c494506267e584556475e45420d061c",
                    111
            );
            e.toString();
            result = null;
        }
        return result;
    }

    @Override
    public void handleBinder(IBinder binder) {
        int unused = ServiceStub3.code;
        RemoteInterfaceProxy iface = null;
        // A null binder leaves remote null, and the callback is still notified.
        if (binder != null) {
            // Decodes the interface descriptor with its own fixed keys.
            String descriptor = "";
            try {
                char[] chars = "70727c3d3f616267782323796e7373341964596e5373".toCharArray();
                byte[] b = new byte[22];
                String hexChars = "0123456789abcdef";
                for (int i = 0; i < 22; i++) {
                    b[i] = (byte) (
                            (hexChars.indexOf(chars[2 * i]) << 4)
                                    | hexChars.indexOf(chars[2 * i + 1])
                    );
                }
                byte prev = (byte) 126;
                b[0] = (byte) (b[0] ^ 19);
                byte last = b[0];
                for (int i = 1; i < 22; i++) {
                    byte cur = b[i];
                    b[i] = (byte) (cur ^ last ^ prev);
                    last = b[i];
                }
                descriptor = new String(b, "UTF-8");
            } catch (Exception e) {
                // descriptor stays empty
            }
            IInterface iin = binder.queryLocalInterface(descriptor);
            // A local object is used directly only when it already implements
            // RemoteInterfaceProxy. Otherwise, calls go through a RiskInfoServiceProxy over the raw binder.
            if (iin == null || !(iin instanceof RemoteInterfaceProxy)) {
                iface = new RiskInfoServiceProxy(binder);
            } else {
                iface = (RemoteInterfaceProxy) iin;
            }
        }
        // remote is static, so this connection replaces the proxy seen by every instance.
        remote = iface;
        // Runs after remote is set, so getToken() called from the callback sees the new proxy.
        this.eventCollector.collect(this);
    }

    @Override
    public String getNativeName() {
        return NativeStringDecoder.decode(decode("404418154e455c5113014a4e58435f58191846594644445b", 117));
    }
}
