/*
 * Passes the IBinder delivered when a bound service connects to whoever waits on a one-slot
 * blocking queue; disconnection does nothing.
 */
package com.telriren;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderConnection implements ServiceConnection {
    public boolean connected = false;
    /**
     * With capacity one, a second connect blocks in put until the first binder has been taken, and
     * any exception from put is swallowed.
     */
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue(1);

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            this.queue.put(binder);
        } catch (Exception e) {
        }
    }
}
