package com.telriren;

import android.content.ComponentName;
import android.os.IBinder;

public final class BinderCallback implements Runnable {

  public BinderCallback(ServiceHost host, ComponentName componentName, IBinder iBinder) {
    this.host = host;
    this.binder = iBinder;
  }

  @Override
  public final void run() {

    // Any Throwable from attachBinder is caught here, so run never throws.
    try {
      host.probe.attachBinder(binder);
    } catch (Throwable ex) {

      // Without a holder, the failure is dropped silently.
      if (host.probe.holder != null) {
        int flag = RuntimeFlags.flag;
        host.probe.holder.reportFailure(host.probe);
      }
    }
  }

  public final IBinder binder;
  public final ServiceHost host;
}
