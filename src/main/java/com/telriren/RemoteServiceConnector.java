package com.telriren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * The bound service and the cached package name and signature are static, so every instance shares
 * them.
 */
public final class RemoteServiceConnector extends BoundServiceProbe {
    public static String packageSignature;
    public static String packageName = "";
    public static IRiskService remoteService;

    public RemoteServiceConnector(Context context, EventCollector binderHolder) {
        super(context, binderHolder);
    }

    // Decodes a hex string whose bytes are chained together with an XOR key.
    public static String decode(String s, int i) {
        try {
            // Each output byte takes two lowercase hex characters, and an odd trailing character
            // is ignored. Empty input fails on bytes[0], and the catch turns that into "".
            int length = s.length() / 2;
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // Each byte is XORed with the previous decoded byte and the key, so decoding must go
            // left to right. For example, i = 0x15 makes the key 0, and a first byte of 0x27
            // decodes to 0x00.
            byte key = (byte) (i ^ 0x15);
            byte prev = (byte) (bytes[0] ^ 0x27);
            bytes[0] = prev;
            for (int index = 1; index < length; index++) {
                prev = (byte) (prev ^ bytes[index] ^ key);
                bytes[index] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final boolean isAvailable() {
        // This makes a full remote query, not just a check that the service is bound.
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public final String getNativeName() {
        return NativeStringDecoder.decode(decode("551844491219000d4f5d1612041f030445441a051a181807", 16));
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(decode("447b7534317a6b7a6266293668627c707a", 98),
                decode("44454b0a0f4455445c581708565c424e44032e64484253544656637f5e4d56434f", 92)));
        intent.setAction(decode("46293c362d2a6b662729686d2637263e3a756a343e202c26614a343e203a3d2630273d3c2f34212d",
                62));
        return intent;
    }

    @Override
    public final String getServiceName() {
        return decode("68253a25", 47);
    }

    @Override
    public final void handleBinder(IBinder iBinder) {
        int mode = RuntimeState.mode;
        IRiskService service;
        if (iBinder == null) {
            service = null;
        } else {
            String descriptor = "";
            try {
                char[] chars = "162628696c2736273f3b746b353f212d27604d2c153f210d27".toCharArray();
                byte[] bytes = new byte[25];
                for (int index = 0; index < 25; index++) {
                    int pos = index * 2;
                    int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                    bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
                }
                byte key = (byte) 42;
                byte prev = (byte) (bytes[0] ^ 0x75);
                bytes[0] = prev;
                for (int index = 1; index < 25; index++) {
                    prev = (byte) (prev ^ bytes[index] ^ key);
                    bytes[index] = prev;
                }
                descriptor = new String(bytes, "UTF-8");
            } catch (Exception e) {
            }
            // A local interface is returned only for a binder in the same process. Otherwise the
            // binder is wrapped in a proxy.
            IInterface localInterface = iBinder.queryLocalInterface(descriptor);
            service = localInterface != null && localInterface instanceof IRiskService
                    ? (IRiskService) localInterface : new RemoteServiceProxy(iBinder);
        }
        // Set before registering, so the holder already sees the new service.
        remoteService = service;
        this.eventCollector.collect(this);
    }

    @Override
    public final String getToken() {
        Context context = this.context;
        String extra = decode("68343223", 59);
        if (remoteService == null) {
            return null;
        }
        String result;
        boolean empty;
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            // Cached after the first success. If there are no signatures it stays empty, and the
            // lookup is retried on the next call.
            if (TextUtils.isEmpty(packageSignature)) {
                String[] strArr = SettingsProbe.names;
                PackageInfo packageInfo = (PackageInfo) SettingsProbe.getPackageInfo(strArr, strArr[1],
                        new PackageInfoFetcher(context));
                Signature[] signatureArr = packageInfo != null ? packageInfo.signatures : null;
                if (signatureArr != null && signatureArr.length > 0) {
                    String algorithm = decode("7427354c", 41);
                    byte[] toByteArray = signatureArr[0].toByteArray();
                    byte[] digest = MessageDigest.getInstance(algorithm).digest(toByteArray);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : digest) {
                        // ORing with 256 forces three hex digits, and substring keeps the low two,
                        // so 0x0a becomes "10a" and then "0a".
                        stringBuilder.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
                    }
                    packageSignature = stringBuilder.toString();
                }
            }
            // Any Throwable here makes the method return null.
            result = remoteService.evaluate(packageName, packageSignature, extra);
            empty = TextUtils.isEmpty(result);
        } catch (Throwable th) {
            decode("684d726d545f455477726e777e65203570634f5f404d7a404465766d787437174f697467766f74733c372d", 103);
            th.toString();
            return null;
        }
        // An empty reply is returned as null, the same as a failure.
        if (empty) {
            return null;
        }
        return result;
    }
}
