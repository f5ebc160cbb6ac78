package com.telriren;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder for composing a collection of {@link RiskPayload} entries into a
 * single JSON report.
 *
 * <p>Items are accumulated and a single entry is selected from them
 * via {@link #build()} based on the {@code flag} field: when {@code flag}
 * is {@code true} the first item with a non-null primary value is chosen,
 * otherwise the first item with a non-null secondary value is picked.
 */
public class ReportBuilder {

    /** Accumulated report items. */
    public final ArrayList items = new ArrayList();

    /** Controls which field of an item decides its selection. */
    public boolean flag = false;

    /**
     * Builds the JSON report from the accumulated items.
     *
     * @return a {@link JSONObject} wrapping the selected report item, an
     *         empty {@link JSONObject} if no item qualifies, or {@code null}
     *         if the list is empty, the selected item has no primary,
     *         secondary or tertiary value, or constructing the JSON fails
     */
    public final JSONObject build() {
        // An empty list gives null. A list with no qualifying item gives an empty object, so
        // callers can tell the two cases apart.
        if (this.items.size() == 0) {
            return null;
        }

        RiskPayload selected = null;
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            RiskPayload item = (RiskPayload) it.next();
            // Null entries are skipped, so a list holding only nulls ends in an empty object.
            if (item == null) {
                continue;
            }

            // Only the first match counts; later items are never consulted.
            if (this.flag) {
                if (item.text != null) {
                    selected = item;
                    break;
                }
            } else {
                if (item.identifier != null) {
                    selected = item;
                    break;
                }
            }
        }

        if (selected == null) {
            return new JSONObject();
        }

        // With flag set, primary is already non-null, so this can fire only when flag is false.
        // The chosen secondary must then be an empty string, with primary null and tertiary empty.
        if (selected.text == null
                && TextUtils.isEmpty(selected.identifier)
                && TextUtils.isEmpty(selected.label)) {
            return null;
        }

        try {
            JSONObject inner = new JSONObject();
            // org.json drops a key whose value is null, so absent fields are left out of the inner
            // object.
            inner.put(RiskPayload.decode("35676164", 112), selected.text);
            inner.put(RiskPayload.decode("385a594540", 83), selected.version);
            inner.put(RiskPayload.decode("2c4347514a5651", 73), selected.identifier);
            inner.put(RiskPayload.decode("37382630223632", 41), selected.label);
            inner.put(RiskPayload.decode("2e455c507e74445f", 65), selected.time);

            JSONObject result = new JSONObject();
            result.put(RiskPayload.decode("37272323", 55), inner);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
