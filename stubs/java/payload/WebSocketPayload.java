// Stand-in for the network-monitoring agent's websocket payload (not served here): the hooks only hand it on.
package payload;

public class WebSocketPayload {
}
