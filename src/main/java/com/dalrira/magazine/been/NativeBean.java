/*
 * Plain holder for a native item's id, content text and URL, as public fields with no behavior.
 */
package com.dalrira.magazine.been;

public class NativeBean {
    public int native_id;
    public String native_content;
    public String native_url;
}
