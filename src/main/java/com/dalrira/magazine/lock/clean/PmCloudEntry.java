package com.dalrira.magazine.lock.clean;

/**
 * One feature/value row of the pm_cloud_control table.
 */
public class PmCloudEntry {
    private final String mFeature;
    private final String mValue;

    public PmCloudEntry(String feature, String value) {
        mFeature = feature;
        mValue = value;
    }

    public String getFeature() {
        return mFeature;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "PmCloudEntry{feature=" + mFeature + ", value=" + mValue + "}";
    }
}
