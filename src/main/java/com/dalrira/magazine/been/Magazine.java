/*
 * Holds a magazine's id, name and thumbnail URL, as used in Custom's custom_images list, through
 * unvalidated getters and setters.
 */
package com.dalrira.magazine.been;

public class Magazine {

    /**
     * Stays 0 until setMagazine_id is called, since no constructor sets it.
     */
    private int magazine_id;
    private String magazine_name;
    private String thumb_url;

    public String getThumb_url() {
        return thumb_url;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public int getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(int magazine_id) {
        this.magazine_id = magazine_id;
    }
}
