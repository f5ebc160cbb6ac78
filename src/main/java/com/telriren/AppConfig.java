package com.telriren;

import java.util.HashMap;
import java.util.Map;

/**
 * The options the app started the SDK with, as the options map it handed in.
 */
public final class AppConfig {
    public final Map<String, Object> options = new HashMap<>();
}
