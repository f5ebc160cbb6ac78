/*
 * Carries a JSONObject through the RiskCallback type; the reference is final.
 */
package com.telriren;

import org.json.JSONObject;

public final class JsonHolder implements RiskCallback {
    public final JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
