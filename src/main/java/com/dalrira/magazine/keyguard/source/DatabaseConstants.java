/*
 * Builds the two content URIs, for the images table and the user action table, by joining the
 * content scheme, the provider authority and a table name; UserLogDataSource queries and inserts
 * through them.
 */
package com.dalrira.magazine.keyguard.source;

import android.net.Uri;

public class DatabaseConstants {

    private static final String SCHEME = "content://";
    private static final String AUTHORITY = "com.dalrira.magazine.utils.provider.MagazineContentProvider";

    private static final String TABLE_IMGS = "t_imgs";
    private static final String TABLE_USER_ACTION = "t_user_action";

    public static final Uri TABLE_IMGS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_IMGS);
    public static final Uri TABLE_USER_ACTION_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TABLE_USER_ACTION);
}
