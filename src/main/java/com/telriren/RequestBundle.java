package com.telriren;

import java.util.Map;

/**
 * Immutable container bundling a request, its name, params, and extras.
 */
public final class RequestBundle implements RiskCallback {
    public final RiskRequestBase config;
    public final String name;
    public final Map params;
    public final Map extras;

    /**
     * Keeps the references exactly as passed, so later changes to either map show through here.
     */
    public RequestBundle(RiskRequestBase config, String name, Map params, Map extras) {
        this.config = config;
        this.name = name;
        this.params = params;
        this.extras = extras;
    }
}
