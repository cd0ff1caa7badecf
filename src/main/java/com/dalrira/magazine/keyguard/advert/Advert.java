/*
 * Serializable holder for one advert's data with no logic of its own: the identity and display
 * fields are public, while title, description, button text and template id go through plain
 * getters and setters. Being Serializable, an instance can be written into an Intent or Bundle as
 * a whole.
 */
package com.dalrira.magazine.keyguard.advert;

import java.io.Serializable;

public class Advert implements Serializable {

    public String adId;
    public String sourceId;
    public String adName;
    public int adShowPos;
    public String needShowSdk;
    public boolean isSmallAd;
    private String title;
    private String desc;
    private String btnText;
    private String templateId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
