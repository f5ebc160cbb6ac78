// Stand-in for the network-monitoring agent (not served here): no agent runs, so collection is off.
package com.networkbench.agent.impl.util;

public class AgentConfigHolder {
    private static final AgentConfigHolder INSTANCE = new AgentConfigHolder();

    public static AgentConfigHolder getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
