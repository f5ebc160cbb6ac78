package com.telriren;

import android.content.ComponentName;
import android.os.IBinder;

public final class BinderCallback implements Runnable {

  public BinderCallback(RiskServiceConnection host, ComponentName componentName, IBinder iBinder) {
    this.host = host;
    this.binder = iBinder;
  }

  @Override
  public final void run() {

    // Any Throwable from attachBinder is caught here, so run never throws.
    try {
      host.connector.handleBinder(binder);
    } catch (Throwable ex) {

      // Without a holder, the failure is dropped silently.
      if (host.connector.eventCollector != null) {
        int flag = RuntimeFlags.flag;
        host.connector.eventCollector.collect(host.connector);
      }
    }
  }

  public final IBinder binder;
  public final RiskServiceConnection host;
}
