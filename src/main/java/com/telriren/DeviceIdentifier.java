package com.telriren;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Interface that defines a device identifier provider.
 *
 * <p>Implementations provide a token and the service metadata needed to
 * bind to a remote service.
 */
public interface DeviceIdentifier {

    /**
     * Sets the executor for this provider.
     *
     * @param executor the executor
     */
    void setExecutor(ThreadPoolExecutor executor);

    /**
     * Checks whether this identifier provider is currently available.
     *
     * @return {@code true} if the provider is available
     */
    boolean isAvailable();

    /**
     * Returns the native-level name associated with this provider.
     *
     * @return the native name
     */
    String getNativeName();

    /**
     * Returns the name of the service associated with this provider.
     *
     * @return the service name
     */
    String getServiceName();

    /**
     * Returns the token string for this provider.
     *
     * @return the token, or {@code null} if not available
     */
    String getToken();

}
