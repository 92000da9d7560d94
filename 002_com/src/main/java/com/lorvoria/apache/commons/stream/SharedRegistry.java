package com.lorvoria.apache.commons.stream;

/**
 * This class instantiates a single registry, and ensures that a single instance is shared across all usages.
 */
public final class SharedRegistry {
    /**
     * Built once during class initialization, so every caller of getInstance receives this same
     * Registry.
     */
    private static final Registry instance;
    static {
        synchronized(SharedRegistry.class) {
            instance = new Registry();
        }
    }
    private SharedRegistry() { }

    public static synchronized Registry getInstance() {
        return instance;
    }
}
