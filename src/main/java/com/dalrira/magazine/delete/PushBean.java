package com.dalrira.magazine.delete;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

/**
 * Gson fills these fields by their SerializedName keys; keys missing from the JSON leave fields
 * null.
 */
public class PushBean implements NoNeedProguard {
    @SerializedName("type")
    public String type;
    @SerializedName("action")
    public String action;
    @SerializedName("value")
    public List<String> value;

    @Override
    public String toString() {
        return "PushBean{" +
                "type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", value=" + value +
                '}';
    }
}
