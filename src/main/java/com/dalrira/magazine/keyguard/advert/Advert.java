package com.dalrira.magazine.keyguard.advert;

import java.io.Serializable;

public class Advert implements Serializable {

    public String adId;
    public String sourceId;

}
