/*
 * Holds one ad size string such as "300x250", the width and height read from it, and the list of
 * AdTemplateEntry objects for that size. The constructors and setSize store the string only, so
 * intSize has to run after size is set for width and height to match it. clone gives the copy its
 * own template list of cloned entries, so editing one list leaves the other alone.
 */
package com.dalrira.magazine.been;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdSizeEntry implements Cloneable  {
    private int id;
    public String size;
    public int width;
    public int height;
    private List<AdTemplateEntry> templates;

    public AdSizeEntry() {
    }

    public AdSizeEntry(String size, List<AdTemplateEntry> templates) {
        this.size = size;
        this.templates = templates;
    }

    public AdSizeEntry(int id, String size, List<AdTemplateEntry> templates) {
        this.id = id;
        this.size = size;
        this.templates = templates;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public List<AdTemplateEntry> getTemplates() {
        return templates;
    }

    public void setTemplates(List<AdTemplateEntry> templates) {
        this.templates = templates;
    }

    /**
     * Splits on a lowercase "x": "300x250" gives width 300 and height 250. Null, empty or
     * "300X250" sets both to 0 before any parsing. Any parse failure also sets both to 0, such as
     * "axb", or "300x" where split leaves a single element.
     */
    public void intSize() {
        boolean isAbnormal = TextUtils.isEmpty(size) || !size.contains("x");
        if (isAbnormal) {
            width = 0;
            height = 0;
            return;
        }
        try {
            String[] sizeFormat = size.split("x");
            width = Integer.parseInt(sizeFormat[0]);
            height = Integer.parseInt(sizeFormat[1]);
        } catch (Exception e) {
            width = 0;
            height = 0;
        }
    }

    @Override
    public String toString() {
        return "AdSizeEntry{" +
                "id=" + id +
                ", size='" + size + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public AdSizeEntry clone() {
        try {
            // super.clone copies every field, so copy.templates would still point at this object's
            // list until it is replaced below.
            AdSizeEntry copy = (AdSizeEntry) super.clone();
            if (this.templates != null) {
                copy.templates = new ArrayList<>();
                for (AdTemplateEntry template : templates) {
                    copy.templates.add(template.clone());
                }
            } else {
                copy.templates = null;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when super.clone throws, after the stack trace is printed.
        return null;
    }
}
