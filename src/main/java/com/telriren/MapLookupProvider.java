/*
 * Probes the first of SettingsProbe's sources for three decoded keys and returns the string stored
 * under the third, or null when the probe yields no map.
 */
package com.telriren;

import java.util.Map;

public final class MapLookupProvider implements Supplier {
    @Override
    public final Object get() {
        String[] keys = new String[]{DeviceUtils.decode("345768797363756968", 81), DeviceUtils.decode("2c1e242124212420", 19), DeviceUtils.decode("09333a30387d7f3e3d39", 21)};
        String[] sources = SettingsProbe.sources;
        Map map = (Map) SettingsProbe.probe(sources, sources[0], new StringArrayHolder(keys));
        if (map != null) {
            return (String) map.get(keys[2]);
        }
        return null;
    }
}
