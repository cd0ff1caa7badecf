/*
 * Mutable data holder for one catalogue entry: a title, the owning magazine's id, name and number,
 * an integer push flag, local and image URL strings, a daily id string and a subscription flag,
 * each exposed through a plain getter and setter with no validation or defaults beyond Java's
 * zero, null and false.
 */
package com.dalrira.magazine.been;

/**
 *
 *  Module: 目录数据源
 *
 **/
public class Catalogue {

    private String title;
    private int magazine_id;
    private String magazine_name;
    private int magazine_num;
    private int is_push;
    private String url_local;
    private String url_img;
    private String daily_id;
    /**
     * The accessors drop the is prefix, so bean-style tools see a property named subscripion while
     * reflection over fields sees isSubscripion; keep both in mind when mapping by name.
     */
    private boolean isSubscripion;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(int magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }

    public int getMagazine_num() {
        return magazine_num;
    }

    public void setMagazine_num(int magazine_num) {
        this.magazine_num = magazine_num;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public String getUrl_local() {
        return url_local;
    }

    public void setUrl_local(String url_local) {
        this.url_local = url_local;
    }

    public String getUrl_img() {
        return url_img;
    }

    public void setUrl_img(String url_img) {
        this.url_img = url_img;
    }

    public String getDaily_id() {
        return daily_id;
    }

    public void setDaily_id(String daily_id) {
        this.daily_id = daily_id;
    }

    public boolean isSubscripion() { return isSubscripion; }

    public void setSubscripion(boolean subscripion) {
        isSubscripion = subscripion;
    }
}
