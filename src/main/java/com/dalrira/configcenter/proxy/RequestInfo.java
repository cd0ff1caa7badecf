package com.dalrira.configcenter.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Information about a config request.
 */
public class RequestInfo implements Parcelable {

    /**
     * These fields go to and from a Parcel in a fixed order. The Parcel constructor and
     * writeToParcel must stay in step.
     */
    private String appName;
    private String version;
    private boolean isInstant;
    private boolean needSync;

    private Bundle apiFilters;

    /**
     * Set app name.
     *
     * @param appName name
     */
    public void setAppName(String appName) {
        // Null and empty values are rejected with IllegalArgumentException.
        checkParamters(appName);
        this.appName = appName;
    }

    /**
     * Set app version.
     *
     * @param version version
     */
    public void setVersion(String version) {
        checkParamters(version);
        this.version = version;
    }

    /**
     * Set the filters for an api.
     *
     * @param api     the api name, must not be empty.
     * @param filters the filters for this api.
     */
    public void setApiFilters(String api, Bundle filters) {
        checkParamters(api);
        // filters may be null. An existing entry for the same api is replaced.
        apiFilters.putBundle(api, filters);
    }

    /**
     * Set sync data model
     *
     * @param needSync {@code true} get all data info, {@code false} do not.
     */
    public void setSyncAllData(boolean needSync) {
        this.needSync = needSync;
    }

    /**
     * Set request type
     *
     * @param isInstant is an instant request?
     */
    public void setInstantRequest(boolean isInstant) {
        this.isInstant = isInstant;
    }

    /**
     * Get the app name you setted.
     *
     * @return name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Get the version you setted.
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the apiFilters you setted.
     *
     * @return Bundle
     */
    public Bundle getApiFilters() {
        // Returns the live Bundle, so changes made through it change this request.
        return apiFilters;
    }

    /**
     * Whether all data should be synced, as set by setSyncAllData.
     *
     * @return {@code true} if all data is requested
     */
    public boolean needSyncAllData() {
        return needSync;
    }

    /**
     * Get request type
     *
     * @return {@code true} if an instant request
     */
    public boolean isInstantRequest() {
        return isInstant;
    }

    public RequestInfo() {
        // Starts non-null so that setApiFilters can put entries without a check.
        apiFilters = new Bundle();
    }

    private void checkParamters(String para) {
        if (TextUtils.isEmpty(para)) {
            throw new IllegalArgumentException("Parameter must not be empty.");
        }
    }

    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel in) {
            return new RequestInfo(in);
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };

    public RequestInfo(Parcel in) {
        appName = in.readString();
        version = in.readString();
        // Booleans travel as ints: 1 is true, and any other value is false.
        isInstant = in.readInt() == 1;
        needSync = in.readInt() == 1;
        apiFilters = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match RequestInfo(Parcel): appName, version, isInstant, needSync,
        // apiFilters.
        dest.writeString(appName);
        dest.writeString(version);
        dest.writeInt(isInstant ? 1 : 0);
        dest.writeInt(needSync ? 1 : 0);
        dest.writeBundle(apiFilters);
    }
}
