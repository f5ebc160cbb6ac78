package com.telriren;

/**
 * Looks up a {@link RiskResultData} by name and class.
 */
public interface ServiceLocator {
    /**
     * @param name name to look up
     * @param type class to look up
     * @return the located descriptor
     */
    RiskResultData parse(String name, Class type) throws ErrorCodeException;
}
