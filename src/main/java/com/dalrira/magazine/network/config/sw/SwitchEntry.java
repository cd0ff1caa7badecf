package com.dalrira.magazine.network.config.sw;

/**
 * One name/value row of a switch-style config table.
 */
public class SwitchEntry {
    private final String name;
    private final String value;

    public SwitchEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
