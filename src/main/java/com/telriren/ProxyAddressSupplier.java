package com.telriren;

/**
 * Collects the JVM proxy settings: http.proxyPort, http.proxyHost, https.proxyHost and
 * https.proxyPort, joined by ResultMapper's separator in that order ("" when unset).
 */
public final class ProxyAddressSupplier implements Supplier {
    public ProxyAddressSupplier() {
    }

    private static String prop(String key) {
        String value = System.getProperty(key);
        return value == null ? "" : value;
    }

    @Override
    public final Object get() {
        try {
            String sep = ResultMapper.decodeSeparator();
            return prop("http.proxyPort") + sep + prop("http.proxyHost") + sep + prop("https.proxyHost") + sep + prop("https.proxyPort");
        } catch (Throwable th) {
            return null;
        }
    }
}
