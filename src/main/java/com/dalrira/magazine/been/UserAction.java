package com.dalrira.magazine.been;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of t_user_action: a user action on an image, queued until UserActionProtocol sends it.
 */
public class UserAction {
    private int id;
    private int imgId;
    private int sid;
    private int imgType;
    private int action;
    private String more = "";
    private long tm;
    private String la = "";
    private String lo = "";
    private String nt = "";
    private String versionCode = "";

    public static UserAction fromCursor(Cursor cursor) {
        UserAction userAction = new UserAction();
        userAction.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        userAction.imgId = cursor.getInt(cursor.getColumnIndexOrThrow("img_id"));
        userAction.sid = cursor.getInt(cursor.getColumnIndexOrThrow("sid"));
        userAction.imgType = cursor.getInt(cursor.getColumnIndexOrThrow("img_type"));
        userAction.action = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
        userAction.more = cursor.getString(cursor.getColumnIndexOrThrow("more"));
        userAction.tm = cursor.getLong(cursor.getColumnIndexOrThrow("tm"));
        userAction.la = cursor.getString(cursor.getColumnIndexOrThrow("la"));
        userAction.lo = cursor.getString(cursor.getColumnIndexOrThrow("lo"));
        userAction.nt = cursor.getString(cursor.getColumnIndexOrThrow("nt"));
        userAction.versionCode = cursor.getString(cursor.getColumnIndexOrThrow("versionCode"));
        return userAction;
    }

    public int getId() {
        return id;
    }

    /**
     * The id column is left out, so the table assigns it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("img_id", imgId);
        values.put("sid", sid);
        values.put("img_type", imgType);
        values.put("action", action);
        values.put("more", more);
        values.put("tm", tm);
        values.put("la", la);
        values.put("lo", lo);
        values.put("nt", nt);
        values.put("versionCode", versionCode);
        return values;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("img_id", imgId);
        json.put("sid", sid);
        json.put("img_type", imgType);
        json.put("action", action);
        json.put("more", more);
        json.put("tm", tm);
        json.put("la", la);
        json.put("lo", lo);
        json.put("nt", nt);
        json.put("versionCode", versionCode);
        return json;
    }

    public static class Builder {
        private final UserAction mUserAction = new UserAction();

        public Builder action(int action) {
            mUserAction.action = action;
            return this;
        }

        public Builder imgId(int imgId) {
            mUserAction.imgId = imgId;
            return this;
        }

        public Builder sid(int sid) {
            mUserAction.sid = sid;
            return this;
        }

        public Builder imgType(int imgType) {
            mUserAction.imgType = imgType;
            return this;
        }

        public Builder tm(long tm) {
            mUserAction.tm = tm;
            return this;
        }

        public Builder nt(String nt) {
            mUserAction.nt = nt;
            return this;
        }

        public Builder la(String la) {
            mUserAction.la = la;
            return this;
        }

        public Builder lo(String lo) {
            mUserAction.lo = lo;
            return this;
        }

        public Builder versionCode(String versionCode) {
            mUserAction.versionCode = versionCode;
            return this;
        }

        public UserAction build() {
            return mUserAction;
        }
    }
}
