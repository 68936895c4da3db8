package com.draranex.common;

/**
 * One stored setting with its value as stored.
 */
public class StorageSetting {
    public final String key;
    /**
     * Kept as the Object given, without conversion to text.
     */
    public final Object value;

    public StorageSetting(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
