/*
 * Serializable base for downloadable image entries, leaving storage of type id, image id, image
 * URL, resource type and checksum to subclasses.
 */
package com.dalrira.magazine.widget;

import java.io.Serializable;

public abstract class DownloadItem  implements Serializable {
    public abstract String getResource_type();
    public abstract int getType_id();
    public abstract int getImg_id();

    public abstract String getUrl_img();
    public abstract void setType_id(int type_id);
    public abstract void setUrl_img(String url_img);
    public abstract void setImg_id(int img_id);
    public abstract String getMd5();
}
