/*
 * Listens for one broadcast action and calls the ShellCallback once the network type from
 * NetworkType.getNetworkType moves from -1 or 0 to a nonzero known type. After firing it
 * unregisters itself. The lastState field carries the previous type from one delivery to the next,
 * so the receiver has to stay registered across several broadcasts until that change is seen.
 */
package com.telriren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public final class ActionReceiver extends BroadcastReceiver {
    public final ShellCallback callback;

    /**
     * Previous network type. It starts at 0, so the first broadcast reporting a type other than -1
     * and 0 can already trigger onReady.
     */
    public int lastState = 0;

    public ActionReceiver( ShellCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Turns each pair of lowercase hex digits into a byte. The first byte is XORed with 15, and
     * each later byte with (1 ^ offset) and the previous, already decoded byte. An empty payload
     * fails at ba[0] and returns an empty string.
     */
    public static String decodeStr(String payload, int offset) {
        try {
            int size = payload.length()/2;
            char[] ca = payload.toCharArray();
            byte[] ba = new byte[size];
            int n = 0;
            while(n<size) {
                ba[n] = (byte)((("0123456789abcdef".indexOf(ca[2*n])<<4) | ("0123456789abcdef".indexOf(ca[2*n+1])) & 0xFF)); ++n; 
            }
            byte k = (byte)(0x01 ^ offset);
            ba[0] = (byte)(15 ^ ba[0]);
            for(int i = 1; i < ba.length; ++i) {
                ba[i] = (byte)(k ^ ba[i] ^ ba[i-1]);
            }
            return new String(ba, "UTF-8");
        }
        catch(Exception e) {
            return "";
        }
    }

    @Override
    public final void onReceive( Context context,  Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent != null && decodeStr("6e3a3f232833387f753e246f7839343575583934353e3322282a2a283833293e3c3a3c37", 52).equals(intent.getAction())) {
            try {
                final int type = NetworkType.getNetworkType(context);
                decodeStr("5b2a3d163b3a313c2d3a2725252737010a27343f3d38283d1c0d3c3c3625292d726f3b060d3c3c3625297f4e17332f7f2727", 59);
                decodeStr("230b4b0a1500272a0e12421a1a", 6);

                // For example, lastState 0 and type 1 fire the callback, while lastState 1 and
                // type 1 do not, so onReady needs a change from -1 or 0.
                if ((this.lastState == -1 || this.lastState == 0) && type != -1) {
                    if(type != 0) {
                        if (this.callback != null) {
                            this.callback.onReady();
                            try {
                                // Unregistering stops further deliveries, so onReady is not called
                                // again; this is skipped when there is no callback.
                                context.unregisterReceiver((BroadcastReceiver)this);
                            }
                            catch (Throwable t) {}
                        }
                    }
                }
                // Stored even when nothing fired, so the next broadcast compares against this
                // type.
                this.lastState = type;
            }
            catch (Throwable t2) {}
        }
    }
}
