/*
 * Value type for one stored update time, keyed by prefix ("list" or "detail" in shown callers) and
 * zone. equals and hashCode cover all three fields, so SharedPref treats only exact matches as
 * duplicates; Gson writes the field names as JSON keys, so renaming them loses saved lists.
 */
package com.dalrira.magazine.abroad;

import com.dalrira.common.proguard.NoNeedProguard;

import java.util.Objects;

public class Timestamps implements NoNeedProguard {
    public String mPrefix;
    public String mZone;
    public long mLastUPTime;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Timestamps)) return false;
        Timestamps that = (Timestamps) o;
        return mLastUPTime == that.mLastUPTime &&
                Objects.equals(mPrefix, that.mPrefix) &&
                Objects.equals(mZone, that.mZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPrefix, mZone, mLastUPTime);
    }
}
