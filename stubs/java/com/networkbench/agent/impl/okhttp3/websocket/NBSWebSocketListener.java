// Stand-in for the network-monitoring agent (not served here): its websocket listener records nothing.
package com.networkbench.agent.impl.okhttp3.websocket;

import okhttp3.WebSocketListener;
import okio.ByteString;

public class NBSWebSocketListener extends WebSocketListener {
    public void onReadPong(ByteString payload) {
    }

    public void send(ByteString message, int msgType) {
    }

    public void writePingFrame() {
    }
}
