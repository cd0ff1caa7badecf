/*
 * Groups a custom_type code and a name with a list of Magazine entries, held as plain getter and
 * setter pairs.
 */
package com.dalrira.magazine.been;

import java.util.ArrayList;

public class Custom {

    private int custom_type;
    private String custom_name;
    private ArrayList<Magazine> custom_images;

    public int getCustom_type() {
        return custom_type;
    }

    public void setCustom_type(int custom_type) {
        this.custom_type = custom_type;
    }

    public String getCustom_name() {
        return custom_name;
    }

    public void setCustom_name(String custom_name) {
        this.custom_name = custom_name;
    }

    public ArrayList<Magazine> getCustom_images() {
        return custom_images;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getCustom_images.
     */
    public void setCustom_images(ArrayList<Magazine> custom_images) {
        this.custom_images = custom_images;
    }
}
