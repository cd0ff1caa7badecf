package com.dalrira.magazine.been;

/**
 * One app a tool entry can launch, as sent by the tool config server (Gson bean).
 */
public class ToolAppInfo {
    private String name;
    private String type;
    private String intent;
    private int min_unlock_version;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIntent() {
        return intent;
    }

    public int getMin_unlock_version() {
        return min_unlock_version;
    }
}
