/*
 * Static hooks that report WebSocket activity to the agent's listener. Each hook runs only while
 * the agent config is enabled and the given object is an OkHttp RealWebSocket. It reads that
 * socket's listener and forwards the event only if the listener is an NBSWebSocketListener. Any
 * Throwable is caught and logged, so a hook never throws into its caller.
 */
package com.networkbench.agent.impl.instrumentation;

import com.networkbench.agent.impl.okhttp3.websocket.NBSWebSocketListener;
import com.networkbench.agent.impl.util.AgentLog;
import com.networkbench.agent.impl.util.AgentConfigHolder;
import com.networkbench.agent.impl.util.ReflectionUtil;

import okio.ByteString;

import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

public class NBSRealWebSocketInstrumentation {

    private static final String TAG = "NBSAgent.NBSRealWebSocketInstrumentation";

    /**
     * Read on every call, so a config change applies to the next event.
     */
    private static boolean isCollection() {
        return AgentConfigHolder.getInstance().isEnabled();
    }

    public static void onReadPong(Object realWebSocket, ByteString p) {
        try {
            // Checked before any reflection, so a disabled agent costs only this check.
            if (!isCollection()) return;
            if (realWebSocket == null) {
                return;
            }
            // Objects of any other type are ignored without logging.
            if (realWebSocket instanceof RealWebSocket) {
                // The listener is a private field of RealWebSocket, so it is read reflectively
                WebSocketListener listener = (WebSocketListener) ReflectionUtil.getFieldValue(realWebSocket, "listener");
                // instanceof is false for null, so a missing or foreign listener is skipped.
                if (listener instanceof NBSWebSocketListener) {
                    ((NBSWebSocketListener) listener).onReadPong(p);
                }
            }
        } catch (Throwable e) {
            // Failures from the reflective read or the cast land here.
            AgentLog.error(TAG, "websocket onReadPong", e);
        }
    }

    /**
     * message and msgType are passed to the listener unchanged.
     */
    public static void send(Object realWebSocket, ByteString message, int msgType) {
        try {
            if (!isCollection()) return;
            if (realWebSocket == null) {
                return;
            }
            if (realWebSocket instanceof RealWebSocket) {
                WebSocketListener listener = (WebSocketListener) ReflectionUtil.getFieldValue(realWebSocket, "listener");
                if (listener instanceof NBSWebSocketListener) {
                    ((NBSWebSocketListener) listener).send(message, msgType);
                }
            }
        } catch (Throwable e) {
            AgentLog.error(TAG, "websocket send", e);
        }
    }

    /**
     * Takes the same path as send, but with no payload to forward.
     */
    public static void writePingFrame(Object realWebSocket) {
        try {
            if (!isCollection()) return;
            if (realWebSocket == null) {
                return;
            }
            if (realWebSocket instanceof RealWebSocket) {
                WebSocketListener listener = (WebSocketListener) ReflectionUtil.getFieldValue(realWebSocket, "listener");
                if (listener instanceof NBSWebSocketListener) {
                    ((NBSWebSocketListener) listener).writePingFrame();
                }
            }
        } catch (Throwable e) {
            AgentLog.error(TAG, "websocket send", e);
        }
    }
}
