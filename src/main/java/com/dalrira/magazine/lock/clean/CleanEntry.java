package com.dalrira.magazine.lock.clean;

/**
 * One row of a clean list update: the row id, the package and the instruction (2 deletes the row,
 * anything else inserts it).
 */
public class CleanEntry {
    private final int mId;
    private final String mPackageName;
    private final int mInstruct;

    public CleanEntry(int id, String packageName, int instruct) {
        mId = id;
        mPackageName = packageName;
        mInstruct = instruct;
    }

    public int getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getInstruct() {
        return mInstruct;
    }

    @Override
    public String toString() {
        return "CleanEntry{id=" + mId + ", packageName=" + mPackageName + ", instruct=" + mInstruct + "}";
    }
}
