// Stand-in for the network-monitoring agent (not served here): its log writes to android.util.Log.
package com.networkbench.agent.impl.util;

import android.util.Log;

public class AgentLog {
    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
