/*
 * Connects to an identifier service through the BoundServiceProbe contract and reads a token
 * string from it. createIntent names the service component, handleBinder turns the received binder
 * into an IRiskInfoService and notifies eventCollector, and getToken calls getInfo on it.
 * isAvailable tells whether a binder is currently held.
 */
package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceBinder extends BoundServiceProbe {
    /**
     * Set only by handleBinder: non-null after a non-null binder, reset to null when handleBinder
     * gets null.
     */
    public IRiskInfoService riskInfoService;

    public ServiceBinder(Context context, EventCollector binderHolder) {
        super(context, binderHolder);
    }

    /**
     * Same chained-XOR scheme as the other decode helpers, with first-byte XOR 0x51 and mask key ^
     * 4; any exception yields "".
     */
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte mask = (byte) (key ^ 4);
            byte current = (byte) (bytes[0] ^ 0x51);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ mask);
                bytes[index] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void handleBinder(IBinder iBinder) {
        IRiskInfoService iRiskInfoService;
        if (iBinder == null) {
            int defaultCode = ServiceConstants.DEFAULT_CODE;
            iRiskInfoService = null;
        } else {
            // queryLocalInterface returns an object only for a same-process binder attached under
            // this descriptor. Otherwise the binder is wrapped in IdentifierServiceProxy for
            // cross-process calls.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ServiceConstants.decode("37262869773826342c3123636525203c372c2760602b3935202c26273d3c3d2e35202c614d270b3935202c06071d1c3d2e35202c", 93));
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRiskInfoService)) {
                iRiskInfoService = new IdentifierServiceProxy(iBinder);
            } else {
                iRiskInfoService = (IRiskInfoService) queryLocalInterface;
            }
        }
        this.riskInfoService = iRiskInfoService;
        // Runs for a null binder too, so the collector is notified on both outcomes and can check
        // isAvailable.
        eventCollector.collect(this);
    }

    @Override
    public final Intent createIntent() {
        Intent intent = new Intent();
        // setClassName takes the package name, then the class name, making the intent explicit to
        // one component.
        intent.setClassName(decode("322927667837293b233e2c6c6a2a2f333823286f6f24363a2f232928323332213a2f23", 33),
                decode("32040a4b551a04160e1301414707021e150e054242091b17020e04051f1e1f0c17020e4362291b17020e24253f3e1f0c17020e",
                        12));
        return intent;
    }

    @Override
    public final String getServiceName() {
        return decode("0256485a425f4d", 64);
    }

    @Override
    public final boolean isAvailable() {
        return riskInfoService != null;
    }

    @Override
    public final String getToken() {
        String str;
        IRiskInfoService iRiskInfoService = this.riskInfoService;
        // Before a binder arrives, the token is null and no error is recorded.
        if (iRiskInfoService == null) {
            str = null;
        } else {
            try {
                // Any Throwable here yields null and appends a decoded message to errors.
                str = iRiskInfoService.getInfo();
            } catch (Throwable th) {
                str = null;
                String str2 = decode("17153a373b337666297d753023667d3c3a3f7674262f307f612425362d3834", 54);
                // The message goes into the inherited collected list, so each failed call appends
                // one more entry.
                collected.add(str2);
            }
        }
        return str;
    }
}
