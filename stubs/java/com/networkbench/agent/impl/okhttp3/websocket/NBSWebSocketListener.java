// Stand-in for the network-monitoring agent (not served here): its websocket listener records nothing.
package com.networkbench.agent.impl.okhttp3.websocket;

import okhttp3.WebSocketListener;
import payload.WebSocketPayload;

public class NBSWebSocketListener extends WebSocketListener {
    public void onReadPong(WebSocketPayload payload) {
    }

    public void send(WebSocketPayload message, int msgType) {
    }

    public void writePingFrame() {
    }
}
