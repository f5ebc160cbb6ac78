package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base for probes that get their data by binding to a service. setExecutor stores the executor,
 * then binds with the subclass's intent through a RiskServiceConnection that wraps this probe. It
 * reports to the event collector at once only when bindService returns false. Subclasses supply
 * the intent through createIntent and implement handleBinder.
 */
public abstract class BoundServiceProbe extends ProbeBase {

    public static final int DEFAULT_ERROR = 0;

    // Decodes a fixed hex string with a chained XOR and discards the result.
    public static void warmUpDecoder()
    {
        try {
            String str = "4608293a2134387b7d323f3e35382923383f707839363b373f";
            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            byte c = (byte) 0x3e;
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x15);
                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            new String(b, "UTF-8");
        } catch (Exception e){

        }

    }

    public ThreadPoolExecutor executor = null;

    public BoundServiceProbe(Context context, EventCollector listener) {
        super(context, listener);
    }

    @Override
    public final void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;

        // Exceptions from building the intent or from binding are swallowed, so the collector is
        // not notified on that path.
        try {
            Intent intent = this.createIntent();
            RiskServiceConnection connection = new RiskServiceConnection(this);
            if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            {
                warmUpDecoder();
                if (this.eventCollector != null) {
                    this.eventCollector.collect(this);
                }

            }
        } catch (Throwable e)
        {

        }

    }

    public abstract void handleBinder(IBinder binder);

    public abstract Intent createIntent();

}
